package com.obdera.frame.codec;

/** Stand-in for the frame's text escaping, the same as JavaScript's escape() and unescape(). */
public class EscapeUtils {

	private static final String PLAIN = "@*_+-./";

	public static String escape(String text) {
		StringBuilder out = new StringBuilder(text.length() * 2);
		for (char c : text.toCharArray()) {
			if (c < 128 && (Character.isLetterOrDigit(c) || PLAIN.indexOf(c) >= 0)) {
				out.append(c);
			} else if (c < 256) {
				out.append(String.format("%%%02X", (int) c));
			} else {
				out.append(String.format("%%u%04X", (int) c));
			}
		}
		return out.toString();
	}

	/**
	 * A malformed escape, such as '%' before non-hex characters, makes Integer.parseInt throw
	 * NumberFormatException here, while JavaScript's unescape copies it unchanged.
	 */
	public static String unescape(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '%' && i + 5 < text.length() && text.charAt(i + 1) == 'u') {
				out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
				i += 5;
			} else if (c == '%' && i + 2 < text.length()) {
				out.append((char) Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
