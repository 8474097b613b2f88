package com.obdera.frame.util;

import android.content.Context;

import com.obdera.frame.crypto.Md5Utils;

/** Stand-in for the frame's key helper: the per-device key for locally encrypted values. */
public class KeyUtil {

	public static String getKey(Context context) {
		return Md5Utils.md5(context.getPackageName() + DeviceUtil.getDeviceId(context));
	}
}
