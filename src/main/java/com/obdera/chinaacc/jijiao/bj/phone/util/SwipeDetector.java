/*
 * Detects a rightward swipe from a down and up event pair, keeping the down point in static fields
 * that every caller shares. On ACTION_UP it returns true only when yAllow is set and the finger
 * moved more than 50 pixels right, more horizontally than vertically.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

import android.view.MotionEvent;

/**
 * 简单的手势判断
 *
 */
public class SwipeDetector {
	private static float downX, downY;

	/**
	 * @param event 触摸事件
	 * @param yAllow 为false时不识别手势
	 * @return 是否是向右的手势
	 */
	public static boolean isRightSwipe(MotionEvent event, boolean yAllow) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
			case MotionEvent.ACTION_UP:
			float xD = event.getX() - downX;
			float yD = event.getY() - downY;

			float absXd = Math.abs(xD);// x轴差值
			float absYd = Math.abs(yD);// y轴差值
			if (yAllow) {
				if (absXd > absYd && xD > 50) {
					return true;
				}
			}
			break;
		}
		return false;
	}

}
