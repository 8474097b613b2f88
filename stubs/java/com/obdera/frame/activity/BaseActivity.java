package com.obdera.frame.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the frame's Activity base class: onCreate runs the hooks setContentView(), init(),
 * findViews(), setListeners() and handleMessage() in that order; onDestroy runs release(). The
 * older screens' hooks (setContentLayout, addToStack, bindListeners, initData, releaseRequests)
 * run in the same sequence.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	protected Activity mContext;
	protected String TAG = getClass().getSimpleName();
	/** The older screens' (ui/BaseUiActivity) name for mContext. */
	protected Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		context = this;
		setContentView();
		setContentLayout();
		init();
		addToStack();
		findViews();
		setListeners();
		bindListeners();
		handleMessage();
		initData();
	}

	@Override
	protected void onDestroy() {
		release();
		releaseRequests();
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

	/** The older screens' hooks, each run right after its counterpart above. */
	protected void setContentLayout() {
	}

	protected void addToStack() {
	}

	protected void bindListeners() {
	}

	protected void initData() {
	}

	protected void releaseRequests() {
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
