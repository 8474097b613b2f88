/*
 * Dialog built from R.layout.result_dialog, sized to half the display width and centred. It
 * exposes its icon and message views through a holder that callers fill. A tap outside the dialog
 * or on the result_layout view dismisses it.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.frame.widget.BaseDialog;

/**
 * 结果提示框：一个图标和一行文字，点击任意处关闭
 */
public class ResultDialog extends BaseDialog {

	public static class ResultDialogHolder {
		public ImageView icon;
		public TextView message;
	}

	private final ResultDialogHolder holder = new ResultDialogHolder();

	public ResultDialog(Context context) {
		super(context);
		setContentView(R.layout.result_dialog);
		// Display.getWidth is the screen width in pixels, so a 720-pixel screen gives a 360-pixel
		// dialog.
		setWidthAndGravity(getWindow().getWindowManager().getDefaultDisplay().getWidth() / 2, Gravity.CENTER);
		// findViewById can only find these views after setContentView above has run.
		holder.icon = (ImageView) findViewById(R.id.result_icon);
		holder.message = (TextView) findViewById(R.id.result_message);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.result_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public ResultDialogHolder getHolder() {
		return holder;
	}
}
