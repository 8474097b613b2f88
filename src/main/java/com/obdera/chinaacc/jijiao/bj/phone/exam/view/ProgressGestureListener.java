/*
 * Gesture listener for MyProgressBar that moves the bar's knob by writing its fields directly and
 * redrawing it.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * MyProgressBar 的手势：可拖动时，按在滑块上后左右拖动滑块
 */
class ProgressGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final MyProgressBar bar;

	ProgressGestureListener(MyProgressBar bar) {
		this.bar = bar;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Only a press on the knob while the bar is draggable is claimed.
		return bar.draggable && MyProgressBar.checkTouchOnCircle(bar, e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// distanceX is the old x minus the new x, so subtracting it follows the finger: circleLeft
		// 100 and a 20 px drag to the right gives 120, kept between leftBound and rightBound.
		bar.circleLeft = Math.max(bar.leftBound, Math.min(bar.rightBound, bar.circleLeft - (int) distanceX));
		// progressX is kept at the knob's center.
		bar.progressX = bar.circleLeft + bar.circleWidth / 2;
		bar.invalidate();
		return true;
	}
}
