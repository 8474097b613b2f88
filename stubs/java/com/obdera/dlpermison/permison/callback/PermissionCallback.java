package com.obdera.dlpermison.permison.callback;

/** Stand-in for the permission library's result callback. */
public interface PermissionCallback {
	void onGranted();

	void onDenied();
}
