package com.obdera.frame.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/** Stand-in for the frame's dialog base: a plain Dialog without a title. */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
	}

	/** Sets the window's width in pixels and its gravity. */
	public void setWidthAndGravity(int width, int gravity) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = width;
		lp.gravity = gravity;
		getWindow().setAttributes(lp);
	}
}
