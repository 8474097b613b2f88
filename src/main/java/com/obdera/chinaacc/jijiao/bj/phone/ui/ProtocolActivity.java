/*
 * Shows the user agreement page in a WebView whose address is read from the "ACC_SERVICE"
 * configuration property, under a title bar with the action button hidden. The back button, the
 * hardware back key and a right swipe each close the screen with the same exit animation. On
 * release, any queued requests tagged with this activity's TAG are cancelled.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.ViewUtil;

public class ProtocolActivity extends BaseActivity implements View.OnClickListener
{
	private WebView protocolWebView;
	private TextView backButton, actionButton, titleTextView;
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.protocol_layout);
	}

	@Override
	protected void init()
	{
		
	}

	@Override
	protected void findViews()
	{

		backButton = (TextView) findViewById(R.id.backButton);
		// Enlarges the back button's touch area by 80 on every side, so the small text button is
		// easier to hit.
		ViewUtil.expandTouchArea(backButton, 80,80,80,80);
		titleTextView = (TextView) findViewById(R.id.titlebarTextView);
		actionButton = (TextView) findViewById(R.id.actionButton);
		
		titleTextView.setText("继续教育用户使用协议");
		actionButton.setVisibility(View.INVISIBLE);
		protocolWebView = (WebView) findViewById(R.id.protocal_web);
		protocolWebView.loadUrl(ConfigManager.getInstance().getProperties().getProperty("ACC_SERVICE"));
	}

	@Override
	protected void setListeners()
	{
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(0, R.anim.anim_right_in);
			}
		});
	}

	@Override
	protected void handleMessage()
	{

	}
	
	
	
	/**
	 * 滑动返回监听
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		boolean result = true;
		// A right swipe finishes the screen and returns true without calling super, so the WebView
		// never receives that gesture; every other event goes through normal dispatch.
		if (SwipeDetector.isRightSwipe(ev, true))
		{
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
		}
		else
		{
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}
	
	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// The back key is consumed (true) after finishing with the custom animation, so the
		// default back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			result = true;
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void release()
	{
		Logger.info("info", "release " + TAG + "'S  request");
		BaseApplication.getInstance().cancelRequests(TAG);
	}
}
