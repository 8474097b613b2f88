/*
 * Asks for confirmation in a dialog before dialling the fixed enrolment number through
 * PhoneCallUtil.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.obdera.chinaacc.jijiao.bj.phone.util.PhoneCallUtil;

/** The trial screen's enrolment number: asks, then dials it. */
public class CallClickListener implements View.OnClickListener {
	private Activity activity;

	public CallClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The cancel button has no listener and only closes the dialog, so the number is dialled
		// only on confirm.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("亲，要拨打报名电话吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						PhoneCallUtil.call(activity, "400-000-0000");
					}
				}).setNegativeButton("取消", null).show();
	}
}
