/*
 * Static access to one private SharedPreferences file named after the app_name string. init must
 * run before any other call. putString only stages values in a shared editor until commit writes
 * them, and getString returns an empty string for missing keys.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.chinaacc.jijiao.bj.phone.R;

/**
 * 配置文件相关工具
 * 
 */

public class PrefsHelper {
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor editor;

	public static void init(Context context) {
		prefs = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public static String getString(String key) {
		return prefs.getString(key, "");
	}

	public static void putString(String key, String value) {
		editor.putString(key, value);
	}

	public static void commit() {
		editor.commit();
	}

}
