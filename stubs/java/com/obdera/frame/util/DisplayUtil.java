package com.obdera.frame.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/** Stand-in for the frame's display helper: keeps the screen density for dp conversions. */
public class DisplayUtil {

	private static float density = 1f;

	public static void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static int dpToPx(float dp) {
		return (int) (dp * density + 0.5f);
	}

	/** Widens the view's touch area by the given pixels on each side, through its parent's TouchDelegate. */
	public static void expandTouchArea(final View view, final int top, final int bottom, final int left,
			final int right) {
		final View parent = (View) view.getParent();
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.set(bounds.left - left, bounds.top - top, bounds.right + right, bounds.bottom + bottom);
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}
}
