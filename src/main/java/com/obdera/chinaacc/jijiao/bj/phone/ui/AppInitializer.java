/*
 * Keeps an ordered activity stack that pushActivity creates on first use, so the other methods
 * expect at least one push beforehand. The top is the most recently pushed entry. popUntil keeps
 * reading the top and finishing it until an activity whose class exactly equals cls is on top, or
 * the stack is empty.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.app.Activity;

import java.util.Stack;

public class AppInitializer {
	/**
	 * activity栈
	 */
	private Stack<Activity> activityStack;

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {

			activity.finish();
			activityStack.remove(activity);
		}
	}

	/**
	 * 获取栈顶Activity，栈为空时返回null
	 */
	public Activity getTopActivity() {
		if (activityStack == null || activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/**
	 * 添加Activity到堆栈
	 */
	public void pushActivity(Activity activity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(activity);
	}

	/**
	 * 从堆栈移除Activity，不结束它
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 清除到具体的某个class
	 * 
	 * @param cls
	 */
	@SuppressWarnings("rawtypes")
	public void popUntil(Class cls) {
		while (true) {
			Activity activity = getTopActivity();
			if (activity == null) {
				break;
			}

			if (activity.getClass().equals(cls)) {
				break;
			}
			// Finishing also removes the activity, so the next pass sees a new top; if cls is
			// never found, every stacked activity is finished.
			finishActivity(activity);
		}
	}

}
