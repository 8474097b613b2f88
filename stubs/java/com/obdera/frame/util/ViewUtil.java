package com.obdera.frame.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/** Stand-in for the frame's view helper. */
public class ViewUtil {

	/** Widens the view's touch area by the given pixels on each side, through its parent's TouchDelegate. */
	public static void expandTouchArea(final View view, final int top, final int bottom, final int left, final int right) {
		final View parent = (View) view.getParent();
		if (parent == null) {
			return;
		}
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				view.getHitRect(rect);
				rect.top -= top;
				rect.bottom += bottom;
				rect.left -= left;
				rect.right += right;
				parent.setTouchDelegate(new TouchDelegate(rect, view));
			}
		});
	}
}
