package com.obdera.frame.crypto;

/** Stand-in for the frame's hex encoder: lower-case hex of the bytes. */
public class HexUtils {

	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
