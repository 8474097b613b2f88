package com.obdera.dlpermison.permison.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obdera.dlpermison.permison.callback.PermissionCallback;

/**
 * Stand-in for the permission library: granted permissions answer at once; otherwise a dialog
 * explains why (title, message), and "去授权" asks the system, "取消" denies. Callable from any thread.
 */
public class PermissionDialog {

	public static void requestPermissions(final Activity activity, final PermissionCallback callback,
			final String title, final String msg, final String[] permissions) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					requestPermissions(activity, callback, title, msg, permissions);
				}
			});
			return;
		}
		if (granted(activity, permissions)) {
			callback.onGranted();
			return;
		}
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setCancelable(false)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onDenied();
					}
				}).setPositiveButton("去授权", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Request request = new Request();
						request.callback = callback;
						request.permissions = permissions;
						activity.getFragmentManager().beginTransaction().add(request, "permission").commitAllowingStateLoss();
					}
				}).show();
	}

	private static boolean granted(Activity activity, String[] permissions) {
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Asks the system and hands its answer to the callback. */
	public static class Request extends Fragment {
		PermissionCallback callback;
		String[] permissions;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestPermissions(permissions, 1);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			for (int result : results) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					callback.onDenied();
					return;
				}
			}
			callback.onGranted();
		}
	}
}
