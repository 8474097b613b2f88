/*
 * URL helpers that extract a host, or move a video URL onto another host's secure path.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

import com.obdera.frame.util.HttpUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {
    /** 获取域名 */
    public static String getHost2(String url) {
        String host = "";
        try {
            URL aUrl = new URL(url);
            host = aUrl.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return host;
    }

    /** 获取加密模块的链接地址 替换视频链接中的host+/sec */
    public static String rewriteSecureUrl(String realhost, String nonSecureUrl) {
        // With realhost H and a URL on host V, the first "V/sec" becomes "H/ssec". A malformed URL
        // returns an empty string, and a URL without "V/sec" comes back unchanged.
        String secureHost = realhost + "/ssec";
        String host = "";
        try {
            URL aUrl = new URL(nonSecureUrl);
            host = aUrl.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (!HttpUtils.isEmpty(host) && !HttpUtils.isEmpty(secureHost)) {
            // The pattern is a regular expression, so dots in the host match any character.
            return nonSecureUrl
                    .replaceFirst(host + "/sec",
                            secureHost);
        }
        return "";
    }
}
