package com.obdera.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the frame's Activity base class: onCreate runs the hooks setContentView(), init(),
 * findViews(), setListeners() and handleMessage() in that order; onDestroy runs release().
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected Activity mContext;
	protected String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView();
		init();
		findViews();
		setListeners();
		handleMessage();
	}

	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}

	protected void setContentView() {
	}

	protected void init() {
	}

	protected void findViews() {
	}

	protected void setListeners() {
	}

	protected void handleMessage() {
	}

	protected void release() {
	}

	/** Debug mode on: log lines are written. */
	protected void openUploadLog() {
		com.obdera.frame.log.Logger.enabled = true;
	}

	protected void closeUploadLog() {
		com.obdera.frame.log.Logger.enabled = false;
	}

	@Override
	public void onClick(View v) {
	}
}
