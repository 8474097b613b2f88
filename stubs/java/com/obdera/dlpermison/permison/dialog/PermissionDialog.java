package com.obdera.dlpermison.permison.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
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
 * Stand-in for the permission library's dialogs: the privacy consent dialogs (an HTML message
 * whose links go to a LinkClickListener) and the runtime permission request (an explanation
 * dialog, then the system request; granted permissions are not asked again).
 */
public class PermissionDialog {

	/** The answer to a privacy dialog. */
	public interface PrivacyDialogListener {
		void onAgree();

		void onRefuse();
	}

	public static AlertDialog showPrivacyDialog(Activity activity, String title, String content, String msg,
			PrivacyDialogListener listener, LinkClickListener linkListener) {
		return show(activity, TextUtils.isEmpty(title) ? content : title, TextUtils.isEmpty(title) ? msg
				: content + "<br/>" + msg, "同意", "不同意", listener, linkListener);
	}

	public static AlertDialog showConfirmDialog(Activity activity, String msg, PrivacyDialogListener listener,
			LinkClickListener linkListener) {
		return show(activity, null, msg, "同意并继续", "不同意并退出", listener, linkListener);
	}

	private static AlertDialog show(Activity activity, String title, String html, String agree, String refuse,
			final PrivacyDialogListener listener, final LinkClickListener linkListener) {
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

	public static void request(Activity activity, PermissionCallback callback, String title, String hint,
			String[] permissions) {
		requestPermissions(activity, callback, title, hint, 0, permissions);
	}

	/**
	 * Calls onGranted at once when every permission is held; otherwise explains why (title, hint)
	 * and, when the user goes on, asks the system, then reports the system's answer.
	 */
	public static void requestPermissions(final Activity activity, final PermissionCallback callback, String title,
			String hint, final int requestCode, final String[] permissions) {
		if (granted(activity, permissions)) {
			callback.onGranted();
			return;
		}
		new AlertDialog.Builder(activity).setTitle(title).setMessage(hint).setCancelable(false)
				.setPositiveButton("去授权", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						RequestFragment fragment = new RequestFragment();
						fragment.callback = callback;
						activity.getFragmentManager().beginTransaction().add(fragment, "permission").commitNow();
						fragment.requestPermissions(permissions, requestCode);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						callback.onDenied();
					}
				}).show();
	}

	static boolean granted(Activity activity, String[] permissions) {
		for (String p : permissions) {
			if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/** Receives the system's answer to the request. */
	public static class RequestFragment extends Fragment {
		PermissionCallback callback;

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
			getFragmentManager().beginTransaction().remove(this).commit();
			if (callback == null) {
				return;
			}
			for (int r : results) {
				if (r != PackageManager.PERMISSION_GRANTED) {
					callback.onDenied();
					return;
				}
			}
			if (results.length > 0) {
				callback.onGranted();
			} else {
				callback.onDenied();
			}
		}
	}
}
