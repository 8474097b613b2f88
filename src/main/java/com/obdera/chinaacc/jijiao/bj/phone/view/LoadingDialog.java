/*
 * Builds a centered loading dialog from an inflated layout and keeps it in one static field. As a
 * result, show replaces any earlier instance, and setMessage and setIconCentered act on the newest
 * instance rather than on this one. The static show only builds the dialog; the caller must still
 * call show on the returned instance.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;

public class LoadingDialog extends Dialog {

	private static LoadingDialog instance = null;
	private ImageView iconView;
	private LinearLayout layout;
	private Context context;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	// Returns null unless the context is an activity that is not finishing.
	public static LoadingDialog show(final Context context) {
		if (context != null && context instanceof Activity
				&& !((Activity) context).isFinishing()) {
			instance = new LoadingDialog(context, R.style.MyDialogStyle);
			instance.setContentView(R.layout.loading_dialog);
			instance.getWindow().getAttributes().gravity = Gravity.CENTER;
			return instance;
		}
		return null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on each focus change, so the rotation restarts every time while the icon is
		// visible.
		if (instance != null) {
			iconView = (ImageView) instance
					.findViewById(R.id.tv_loadingImageView);
			ViewRotator.rotateIfVisible(context,iconView);

		}
	}

	public LoadingDialog setMessage(String msg) {
		TextView message = (TextView) instance.findViewById(R.id.tv_loadingmsg);
		if (message != null) {
			message.setText(msg);
		}
		return instance;
	}

	/**
	 * With false nothing changes; with true the container becomes horizontal and the icon is
	 * centered vertically within it.
	 */
	public LoadingDialog setIconCentered(boolean centered) {
		if (centered) {
			iconView = (ImageView) instance
					.findViewById(R.id.tv_loadingImageView);
			layout = (LinearLayout) instance
					.findViewById(R.id.id_ll_loadingLinearLayout);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			iconView.setLayoutParams(lp);
		}
		return instance;
	}
}
