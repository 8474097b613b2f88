/*
 * Starts the rotate animation on a view at constant speed, but only if the view is visible at that
 * moment; hidden or gone views are left still.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.obdera.chinaacc.jijiao.bj.phone.R;

public class ViewRotator {
	public static void rotateIfVisible(Context context, View view) {
		if (view.getVisibility() == View.VISIBLE) {
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.tutorail_rotate);
			LinearInterpolator lin = new LinearInterpolator();
			anim.setInterpolator(lin);
			view.startAnimation(anim);
		}
	}
}
