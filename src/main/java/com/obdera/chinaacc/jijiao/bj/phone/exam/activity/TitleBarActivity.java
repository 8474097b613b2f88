/*
 * Base for screens with a TitleBarView. init caches the application, findViews requires the title
 * bar in the content view and registers this activity as its click listener, and onClick routes
 * the left button, right button and right text to hook methods that do nothing unless overridden.
 * It also shares one lazily created ProgressDialog, gives animated start and finish helpers, and
 * by default finishes with an animation on back.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.exam.view.TitleBarView;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.frame.activity.BaseActivity;

public abstract class TitleBarActivity extends BaseActivity {
	
	private ProgressDialog progressDialog;
	protected ModelApplication app;
	protected TitleBarView titleBar;

	@Override
	protected void init() {
		app = (ModelApplication) getApplication();
	}

	@Override
	protected void findViews() {
		titleBar = (TitleBarView) findViewById(R.id.titlebar);
		// Subclasses must call setContentView before super.findViews, or this throws.
		if (titleBar == null) {
			throw new IllegalArgumentException(
					" titlebar_layout do not include in your contentview!");
		}
		titleBar.setClickListener(this);
	}

	@Override
	protected void release() {;
	}
	
	@Override
	public void onClick(View v) {// TitleBarView点击监听
		switch (v.getId()) {
		case R.id.leftButton:
			onLeftClick();
			break;
		case R.id.rightButton:
			onRightClick();
			break;
		case R.id.rightText:
			onRightTextClick();
			break;
		}
	}

	protected void onLeftClick() {
	}

	protected void onRightClick() {
	}

	protected void onRightTextClick() {
	}

	protected void showLoading() {
		// One dialog is created on first use and reused by showLoading and showProgress.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage("正在加载....");
		progressDialog.show();
	}

	protected void showProgress(String contentString) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(contentString);
		progressDialog.show();
	}


	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void showToast(String toastString) {
		Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
	}
	
	protected void startActivityWithAnim(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
	}

	protected void finishWithAnim(Activity activity) {
		// Finishing goes through the application's services; the transition then uses no enter
		// animation.
		app.appServices.finishActivity(activity);
		overridePendingTransition( 0 , R.anim.anim_right_in);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){		
		if (keyCode  == KeyEvent.KEYCODE_BACK) {
			finishWithAnim(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void exitApp() {
		app.appServices.finishActivity(this);
	}
}
