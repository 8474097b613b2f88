/*
 * Opens the dialer with a tel: URI built from the given number; ACTION_DIAL fills in the number
 * but does not place the call.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打电话：打开拨号界面并填好号码
 */
public class PhoneCallUtil {

	public static void call(Activity activity, String number) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
