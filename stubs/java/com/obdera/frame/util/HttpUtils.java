package com.obdera.frame.util;

import android.net.Uri;

import java.util.Map;

/** Stand-in for the frame's HTTP and string helpers. */
public class HttpUtils {

	/** Appends the parameters to the URL as an encoded query. */
	public static String buildUrl(String url, Map<String, String> params) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> e : params.entrySet()) {
			builder.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		return builder.build().toString();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * A video id in its canonical, file-safe form: a number loses its leading zeros, other
	 * characters than letters, digits, '-' and '_' become '_'. Applying it twice changes nothing.
	 */
	public static String normalize(String id) {
		if (id == null) {
			return "";
		}
		String s = id.trim();
		if (s.matches("\\d+")) {
			s = s.replaceFirst("^0+(?=\\d)", "");
		}
		return s.replaceAll("[^A-Za-z0-9_-]", "_");
	}

	/** The key file kept beside an encoded lesson file. */
	public static String getKeyFilePath(String path) {
		return path + ".key";
	}

	/** The address of a local lesson file on the decrypting proxy (EncodeServer). */
	public static String getLocalUrl(String path) {
		return "http://127.0.0.1:11211" + Uri.encode(path, "/");
	}
}
