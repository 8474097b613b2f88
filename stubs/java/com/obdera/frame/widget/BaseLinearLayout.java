package com.obdera.frame.widget;

import android.content.Context;
import android.widget.LinearLayout;

/** Stand-in for the frame's LinearLayout base: the constructor calls init(context). */
public class BaseLinearLayout extends LinearLayout {

	public BaseLinearLayout(Context context) {
		super(context);
		init(context);
	}

	protected void init(Context context) {
	}

	protected int dpToPx(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
