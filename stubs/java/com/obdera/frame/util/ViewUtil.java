package com.obdera.frame.util;

import android.graphics.Rect;
import android.os.Environment;
import android.view.TouchDelegate;
import android.view.View;

/** Stand-in for the frame's view helpers. */
public class ViewUtil {

	/** Widens the view's touch area by the given pixels, through a TouchDelegate on its parent. */
	public static void expandTouchArea(final View view, final int left, final int top, final int right,
			final int bottom) {
		final View parent = (View) view.getParent();
		if (parent == null) {
			return;
		}
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				view.getHitRect(rect);
				rect.left -= left;
				rect.top -= top;
				rect.right += right;
				rect.bottom += bottom;
				parent.setTouchDelegate(new TouchDelegate(rect, view));
			}
		});
	}

	public static int dipToPx(int dip) {
		return DisplayUtil.dpToPx(dip);
	}

	/** Whether external storage is mounted (the low-space hint only makes sense then). */
	public static boolean canShowToast() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
