package com.obdera.dlpermison.permison.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.obdera.dlpermison.permison.callback.LinkClickListener;
import com.obdera.dlpermison.permison.callback.PermissionCallback;

/**
 * Stand-in for the permission library: granted permissions answer at once; otherwise a dialog
 * explains why (title, message), and "去授权" asks the system, "取消" denies. Callable from any thread.
 * The privacy consent dialogs show an HTML text whose links go to a LinkClickListener.
 */
public class PermissionDialog {

	/** The answer to a privacy consent dialog. */
	public interface PrivacyDialogListener {
		void onAgree();

		void onRefuse();
	}

	public static AlertDialog showPrivacyDialog(Activity activity, String title, String content, String msg,
			PrivacyDialogListener listener, LinkClickListener linkListener) {
		return showConsent(activity, TextUtils.isEmpty(title) ? content : title,
				TextUtils.isEmpty(title) ? msg : content + "<br/>" + msg, "同意", "不同意", listener, linkListener);
	}

	public static AlertDialog showConfirmDialog(Activity activity, String msg, PrivacyDialogListener listener,
			LinkClickListener linkListener) {
		return showConsent(activity, null, msg, "同意并继续", "不同意并退出", listener, linkListener);
	}

	private static AlertDialog showConsent(Activity activity, String title, String html, String agree,
			String refuse, final PrivacyDialogListener listener, final LinkClickListener linkListener) {
		Spanned text = Html.fromHtml(html);
		SpannableString message = new SpannableString(text);
		for (final URLSpan url : text.getSpans(0, text.length(), URLSpan.class)) {
			message.removeSpan(url);
			message.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					linkListener.onLinkClick(url.getURL());
				}
			}, text.getSpanStart(url), text.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setCancelable(false).setPositiveButton(agree, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onAgree();
					}
				}).setNegativeButton(refuse, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onRefuse();
					}
				}).show();
		((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		return dialog;
	}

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
