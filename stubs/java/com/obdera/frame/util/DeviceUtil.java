package com.obdera.frame.util;

import android.content.Context;
import android.provider.Settings;

/** Stand-in for the frame's device helper: the device id is the Android id. */
public class DeviceUtil {

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}
}
