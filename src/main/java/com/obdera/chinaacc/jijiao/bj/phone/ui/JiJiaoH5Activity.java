/*
 * Shows a web page in a WebView, with the title and address taken from the "title" and "url"
 * intent extras that launch() sets. A custom WebViewClient passes URLs matching two payment
 * patterns to an outside app, and lets all other URLs load in place. The back button, the back key
 * and a right swipe each close the activity with the same exit animation.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

public class JiJiaoH5Activity extends BaseActivity implements View.OnClickListener {

	// 界面控件
	private TextView backButton, titleTextView;
	private TextView actionButton;
	private WebView webView;

	@Override
	protected void setContentView() {
		setContentView(R.layout.jijiao_h5_layout);
	}

	@Override
	protected void init() {

	}

	@Override
	protected void findViews() {
		backButton = (TextView) findViewById(R.id.backButton);
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		titleTextView = (TextView) findViewById(R.id.titlebarTextView);
		actionButton = (TextView) findViewById(R.id.actionButton);
		// INVISIBLE hides the action button but keeps its space in the title bar, so the title
		// layout does not shift.
		actionButton.setVisibility(View.INVISIBLE);

		webView = (WebView) findViewById(R.id.ji_jiao_web);
		// 支持缩放
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		// JavaScript is needed by the H5 pages; wide viewport plus overview mode makes a page zoom
		// out to fit the screen width.
		webSettings.setJavaScriptEnabled(true);
		// 设置支持缩放
		webSettings.setBuiltInZoomControls(true);
		// 适应屏幕宽度
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webView.setWebViewClient(new WebViewClient());
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL itself. If no app can
				// handle it, startActivity throws and the catch still returns true, so the WebView
				// never tries to load an app-only scheme.
				if (!TextUtils.isEmpty(url)) {
					try {
						if (url.contains("platformapi/startApp")
								|| url.contains("weixin://wap/pay?")) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(intent);
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (url.contains("weixin://wap/pay?")) {
							ToastUtil.show(mContext, getString(R.string.wx_pay_fail));
						}
						return true;
					}

				}
				// Any other URL, including an empty one, falls through to the default handling and
				// loads inside the WebView.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		Intent intent = getIntent();
		 if (intent != null) {
			 String title = intent.getStringExtra("title");
			 String url = intent.getStringExtra("url");
			 if (!TextUtils.isEmpty(title)) {
				 titleTextView.setText(title);;
			 } else {
				 titleTextView.setText(R.string.app_name);
			 }
			 // With no url extra the WebView stays blank, though the title is still set.
			 if (!TextUtils.isEmpty(url)) {
				 webView.loadUrl(url);
			 }
		 }
	}

	/**
	 * Does nothing when context is null or either string is empty, so the activity is only started
	 * with both extras present.
	 */
	public static void launch(Context context, String title, String url) {
		if (context == null) {
			return;
		}
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(context, JiJiaoH5Activity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// This must follow finish() to affect this exit; 0 means the activity underneath
				// gets no enter animation.
				JiJiaoH5Activity.this.overridePendingTransition(0,
						R.anim.anim_right_in);
			}
		});
	}

	@Override
	protected void handleMessage() {

	}

	@Override
	protected void release() {
		BaseApplication.getInstance().cancelRequests(TAG);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Runs before the WebView sees the touch, so a right swipe closes the page and the event
		// is consumed.
		if (SwipeDetector.isRightSwipe(event, true)) {
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the activity directly rather than stepping back through the WebView
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
