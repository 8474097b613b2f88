package com.obdera.dlpermison.permison.callback;

/** Part of the permission library stand-in: the answer to a permission request. */
public interface PermissionCallback {

	void onGranted();

	void onDenied();
}
