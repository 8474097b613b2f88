/*
 * Static click throttle that reports whether this call came within duration milliseconds of the
 * previous one.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

/**
 * 点击时间间隔过滤器
 *
 */

public class ClickThrottle {
	public static long lastCheckTime;

	/**
	 * @param duration 持续时间
	 */
	public static boolean isWithinInterval(int duration) {
		long now = System.currentTimeMillis();
		// The time is stored on both branches, so steady rapid clicks keep returning true.
		if (now - lastCheckTime < duration) {
			lastCheckTime = now;
			return true;
		} else {
			lastCheckTime = now;
			return false;
		}
	}
}
