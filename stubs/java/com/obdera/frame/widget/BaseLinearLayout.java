package com.obdera.frame.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.obdera.frame.util.DisplayUtil;

/** Stand-in for the frame's view base: the constructor calls init(context), where subclasses build their children. */
public class BaseLinearLayout extends LinearLayout {

	public BaseLinearLayout(Context context) {
		super(context);
		init(context);
	}

	protected void init(Context context) {
	}

	protected int dpToPx(int dp) {
		return DisplayUtil.dpToPx(dp);
	}
}
