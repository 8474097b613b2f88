/*
 * Turns a stored video address into a playable mobile URL. It rewrites the address by its first
 * matching prefix and appends sid, time and msg unencoded; null or empty input gives "".
 */
package com.obdera.classroom.cdelplayer.util;

import com.obdera.frame.log.Logger;
import com.obdera.frame.util.HttpUtils;

/**
 * 获取播放地址
 * 
 */
public class PlayUrlUtil {
	public static String buildPlayUrl(String defaultUrl, String sid,
			String msg, String time) {
		String url = "";
		if (HttpUtils.isNotEmpty(defaultUrl)) {
			// Only the first matching rule applies. rtsp-real and http-res prefixes swap to the
			// mobile form, and a path starting with "/" gets the mobile host in front. A value
			// without a scheme gets the host plus "/".
			if (defaultUrl.startsWith("rtsp://real")) {
				defaultUrl = defaultUrl.replaceFirst("rtsp://real",
						"http://mobile");
			} else if (defaultUrl.startsWith("http://res")) {
				defaultUrl = defaultUrl.replaceFirst("http://res",
						"http://mobile");
			} else if (defaultUrl.startsWith("http://v")) {
				defaultUrl = defaultUrl.replaceFirst("http://v.video-host.example:8080",
						"http://mobile.video-host.example");
			} else if (defaultUrl.startsWith("/")) {
				defaultUrl = "http://mobile.video-host.example" + defaultUrl;
			}else if(!defaultUrl.startsWith("http://") && !defaultUrl.startsWith("https://")){
				defaultUrl = "http://mobile.video-host.example/" + defaultUrl;
			}

			// An existing query is extended with "&". For example, "a.mp4?x=1" becomes
			// "...a.mp4?x=1&sid=S&time=T&msg=M".
			if (defaultUrl.contains("?")) {
				url = defaultUrl + "&sid=" + sid + "&time=" + time + "&msg="
						+ msg;
			} else {
				url = defaultUrl + "?sid=" + sid + "&time=" + time + "&msg="
						+ msg;
			}
			Logger.info("PlayUrlUtil", "url======" + url);
		}
		return url;
	}
}
