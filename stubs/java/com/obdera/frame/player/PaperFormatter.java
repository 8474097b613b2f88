package com.obdera.frame.player;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the frame's handout formatter: the older handout's relative addresses (src, href) made absolute
 * against the courseware path, which itself stands under the image address when it is relative.
 */
public class PaperFormatter {

	private static final Pattern ADDRESS = Pattern.compile("(src|href)(\\s*=\\s*)([\"'])(.*?)\\3",
			Pattern.CASE_INSENSITIVE);

	public static String format(String paper, String paperPath, String imageUrl) {
		if (paper == null) {
			return null;
		}
		String path = paperPath == null ? "" : paperPath.endsWith("/") ? paperPath : paperPath + "/";
		URI base = URI.create(imageUrl == null ? "" : imageUrl + "/").resolve(path);
		Matcher matcher = ADDRESS.matcher(paper);
		StringBuffer out = new StringBuffer();
		while (matcher.find()) {
			String address = matcher.group(4);
			try {
				address = base.resolve(address.trim()).toString();
			} catch (IllegalArgumentException e) {
				// not a valid address: left as it is
			}
			matcher.appendReplacement(out, Matcher.quoteReplacement(
					matcher.group(1) + matcher.group(2) + matcher.group(3) + address + matcher.group(3)));
		}
		matcher.appendTail(out);
		return out.toString();
	}
}
