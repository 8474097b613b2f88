package com.obdera.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/** Stand-in for the frame's dialog base: a dialog without title bar whose width and gravity can be set. */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setWidthAndGravity(int width, int gravity) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		params.gravity = gravity;
		getWindow().setAttributes(params);
	}
}
