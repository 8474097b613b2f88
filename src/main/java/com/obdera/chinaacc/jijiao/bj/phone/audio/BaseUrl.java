/*
 * Gives the one fixed address of the online chat page through a static getter.
 */
package com.obdera.chinaacc.jijiao.bj.phone.audio;

/**
 * 在线咨询的地址
 */
public class BaseUrl {

	public static String getBaseUrl() {
		return "http://m.example/chat";
	}
}
