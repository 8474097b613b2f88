package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.app.Activity;
import android.view.View;

import com.obdera.chinaacc.jijiao.bj.phone.R;

/** A title bar's back button: closes the screen with the slide-out animation. */
public class BackClickListener implements View.OnClickListener {
	private Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(0, R.anim.anim_right_in);
	}
}
