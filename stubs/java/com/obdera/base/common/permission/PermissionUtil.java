package com.obdera.base.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the base library's permission check. */
public class PermissionUtil {

	public static boolean hasPermission(Context context, String permission) {
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
