package com.obdera.frame.model;

/** Stand-in for the frame's feedback message: the text and the sender's phone. */
public class ContactInfo {

	public final String content;
	public final String phone;

	public ContactInfo(String content, String phone) {
		this.content = content;
		this.phone = phone;
	}
}
