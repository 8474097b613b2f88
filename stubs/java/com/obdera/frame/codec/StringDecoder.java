package com.obdera.frame.codec;

import android.util.Base64;

/**
 * Stand-in for the frame's payload codec: the chapter list's "ret" travels as Base64 of its UTF-8
 * JSON text, and decode returns that text.
 */
public class StringDecoder {

	public static String decode(String text) throws Exception {
		return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
	}
}
