/*
 * Wraps a centred, short-duration Toast whose view is inflated from R.layout.smile_toast. setIcon
 * and setMessage write into that view and return this, so calls can be chained before show.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.jijiao.bj.phone.R;

/**
 * 带图标的居中提示
 */
public class SmileToast {

	private final Toast toast;
	private final View view;

	public SmileToast(Context context) {
		toast = new Toast(context.getApplicationContext());
		view = View.inflate(context, R.layout.smile_toast, null);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}

	public SmileToast setIcon(int resId) {
		((ImageView) view.findViewById(R.id.smile_icon)).setImageResource(resId);
		return this;
	}

	public SmileToast setMessage(String message) {
		((TextView) view.findViewById(R.id.smile_message)).setText(message);
		return this;
	}

	public void show() {
		toast.show();
	}
}
