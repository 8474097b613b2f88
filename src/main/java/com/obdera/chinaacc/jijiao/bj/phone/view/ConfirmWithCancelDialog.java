/*
 * Centers the one-button dialog and reveals its cancel view, wired to dismiss. After the parent
 * has built the window, it narrows it to three quarters of the display width.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;

public class ConfirmWithCancelDialog extends OneButtonDialog {
	public ConfirmWithCancelDialog(final Context context) {
		super(context);
		gravity = Gravity.CENTER;
	}

	@Override
	protected void buildContent(final Context context) {
		// The parent inflates contentView first, so the cancel lookup must come after it.
		super.buildContent(context);
		TextView cancel = (TextView) contentView.findViewById(R.id.cancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}
	@Override
	protected Dialog createDialog() {
		Dialog d = super.createDialog();
		Window window = d.getWindow();
		int weight = window.getWindowManager().getDefaultDisplay().getWidth();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Replaces the full width set by the parent; for example, a 1080-pixel display gives 810.
		layoutParams.width = weight * 3/4;
		currentDialog = d;
		window.setAttributes(layoutParams);
		return d;
	}

}
