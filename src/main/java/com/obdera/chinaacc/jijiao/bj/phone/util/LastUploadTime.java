/*
 * Stores one preference string under a fixed key through PrefsHelper, and reads it back with an
 * empty stored value turned into null.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

/**
 * 上次提示下载 App 的日期
 */
public class LastUploadTime {

	private static final String KEY = "lastUploadTime";

	/** 未设置时返回 null */
	public static String getLastUploadTime() {
		String time = PrefsHelper.getString(KEY);
		return "".equals(time) ? null : time;
	}

	public static void setLastUploadTime(String time) {
		PrefsHelper.putString(KEY, time);
		PrefsHelper.commit();
	}
}
