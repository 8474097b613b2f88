/*
 * Dialog recommending that the user download the school app. It is made through create and then
 * set up by chained setters that attach click listeners to its OK and cancel buttons.
 */
package com.obdera.chinaacc.jijiao.bj.phone.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.frame.widget.BaseDialog;

/**
 * 推荐下载学校APP的对话框
 */
public class DownloadAppDialog extends BaseDialog {

	private DownloadAppDialog(Context context) {
		super(context);
		setContentView(R.layout.download_app_dialog);
		// The width is three quarters of the display width, for example 810 px on a 1080 px
		// screen, and the dialog is centered.
		setWidthAndGravity(getWindow().getWindowManager().getDefaultDisplay().getWidth() * 3 / 4, Gravity.CENTER);
	}

	public static DownloadAppDialog create(Context context) {
		return new DownloadAppDialog(context);
	}

	public DownloadAppDialog setDownloadListener(View.OnClickListener listener) {
		// The dialog is not dismissed here, so the listener has to close it.
		findViewById(R.id.download_app_ok).setOnClickListener(listener);
		return this;
	}

	public DownloadAppDialog setCancelListener(View.OnClickListener listener) {
		findViewById(R.id.download_app_cancel).setOnClickListener(listener);
		return this;
	}

	public DownloadAppDialog setTouchCancelable(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
		// Controls both an outside touch and the back key together.
		setCancelable(cancelable);
		return this;
	}
}
