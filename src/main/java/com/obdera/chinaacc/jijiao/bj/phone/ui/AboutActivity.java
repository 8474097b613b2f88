/*
 * An about screen that shows the app version and closes on the back button, the back key or a
 * right swipe, each with the same exit animation. Tapping the logo six times within one second
 * unlocks hidden features in the player and download settings and shows a toast. findViews fills
 * the view fields that setListeners attaches click handlers to, so it has to run first.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.classroom.cdelplayer.PlayerSettings;
import com.obdera.classroom.cwarepackage.download.DownloadSettings;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

/**
 * 关于我们
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private ImageView logoImage;
	private TextView versionText, actionButton, titleText, backButton;

	@Override
	protected void setContentView() {
		setContentView(R.layout.about_layout);
	}

	@Override
	protected void init() {
	}

	@Override
	protected void findViews() {
		
		logoImage = (ImageView) findViewById(R.id.logo);
		versionText = (TextView) findViewById(R.id.versionCode);
		// The version name gets a "V" prefix, so "1.2" displays as "V1.2".
		versionText.setText("V" + AppUtils.getVersionName(AboutActivity.this));
		backButton = (TextView) findViewById(R.id.backButton);
		// Enlarges the back button's touch area by 80 on every side, so a tap near it still
		// counts.
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		titleText = (TextView) findViewById(R.id.titlebarTextView);
		actionButton = (TextView) findViewById(R.id.actionButton);
		titleText.setText("关于我们");
		// INVISIBLE rather than GONE keeps the action button's space, so the title bar layout
		// doesn't shift.
		actionButton.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(this);
		logoImage.setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean rv = false;
		// A right swipe is consumed here and closes the screen; every other event goes through
		// normal dispatch.
		if (SwipeDetector.isRightSwipe(ev, true)) {
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			return true;
		} else {
			rv = super.dispatchTouchEvent(ev);
		}
		return rv;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rv = false;
		// The back key leaves with the same exit animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			return true;
		} else {
			rv = super.onKeyDown(keyCode, event);
		}
		return rv;
	}

	/**
	 * 开启隐藏功能，连点6次
	 */
	long[] clickTimes = new long[6];

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			break;
		case R.id.logo:
			// Shifts the last six tap times left and appends the newest. The array starts as
			// zeros, so fewer than six taps leave clickTimes[0] at 0 and the check fails. For
			// example, taps at 5000 and then every 180 ms to 5900 give 5900 - 5000 = 900, which is
			// within 1000, so the features unlock. Each further quick tap unlocks them again.
			System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
			clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
			// 1秒内连续点击logo有效
			if (SystemClock.uptimeMillis() - clickTimes[0] <= 1000) {
				// 开启隐藏功能
				ToastUtil.show(AboutActivity.this, "已开启隐藏功能");
				PlayerSettings.setHiddenFeatureLocked(false);
				DownloadSettings.setHiddenFeatureLocked(false);
			}
			break;
		}

	}

	@Override
	protected void release() {
		Logger.info("info", "release " + TAG + "'S  request");
		// Cancels pending network requests tagged with this screen's TAG, so none complete after
		// it is released.
		BaseApplication.getInstance().cancelRequests(TAG);

	}

}
