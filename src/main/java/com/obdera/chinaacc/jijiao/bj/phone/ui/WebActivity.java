/*
 * Hosts a WebView that shows one fixed mobile site, with a refresh button, a home icon in the
 * title bar and an error view for when the device is offline. Every load goes through loadUrl,
 * which hides the error view first. The back key steps through WebView history and closes the
 * screen only when there is no history left, while the title-bar back button always closes it.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadError;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingView;
import com.obdera.frame.util.NetUtil;

public class WebActivity extends BaseUiActivity {
	private WebView webView;
	LoadingView loadingView2;
	private LoadError errorView;
	private View backButton;
	private Button actionButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		initManagers();

	}

	private void initManagers() {

		webView = (WebView) findViewById(R.id.webView);
		loadingView2 = (LoadingView) findViewById(R.id.loadingView);
		errorView = (LoadError) findViewById(R.id.loaderrView);
		backButton = findViewById(R.id.backButton);
		actionButton = (Button) findViewById(R.id.actionButton);
		final Drawable refresh = getResources().getDrawable(
				R.drawable.refresh_selector);
		// Turns the action button into an icon-only refresh button with no background.
		actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
				refresh, null);
		actionButton.setText("  ");
		actionButton.setBackgroundDrawable(null);
		TextView titleView = (TextView) findViewById(R.id.titlebarTextView);
		Drawable titleDrawable = getResources().getDrawable(
				R.drawable.web_home_selector);
		titleView.setCompoundDrawablesWithIntrinsicBounds(null, null,
				titleDrawable, null);
		titleView.setText("");
		titleView.setFocusable(false);
		// The title icon acts as a home button that reloads the start page.
		titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadUrl("http://m.example");
			}
		});
		final WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// With a WebViewClient set, links open inside this WebView rather than leaving the app.
		webView.setWebViewClient(new WebViewClient());
		backButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		errorView.setOnClickListener(this);
		// Offline at start, the error view is shown; tapping it or refresh retries, but only once
		// a connection exists.
		if (NetUtil.isConnected(context))
			loadUrl("http://m.example");
		else
			errorView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			registerMediaReceiver();
			break;
		case R.id.loaderrView:
		case R.id.actionButton:
			if (NetUtil.isConnected(context))
				loadUrl("http://m.example");
			break;

		default:
			break;
		}

	}

	private void loadUrl(String url) {
		errorView.setVisibility(View.GONE);
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				registerMediaReceiver();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the screen with the slide-out animation; both back paths use it.
	 */
	private void registerMediaReceiver() {
		finish();
		overridePendingTransition(0, R.anim.anim_right_in);
	}

}
