/*
 * Shows a URL in a WebView under a title bar, and replaces the title with the page's own title
 * once loading finishes. start2 checks the URL with URLUtil and shows a toast instead of launching
 * when it is invalid, and init reads the same "url" extra that start2 puts.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

/**
 * 隐私政策WebView
 */
public class PrivacyPolicyWebViewActivity extends BaseActivity {

	private TextView titleText;
	private TextView backButton;
	private WebView webView;
	private String url;
	private TextView actionButton;

	public static void start2(Context context, String url) {
		// An invalid URL never starts the activity, so a launch through start2 always carries a
		// URL that passed this check.
		if (!URLUtil.isValidUrl(url)) {
			ToastUtil.show(context, R.string.urlErrorTip);
		} else {
			Intent intent = new Intent(context, PrivacyPolicyWebViewActivity.class);
			intent.putExtra("url", url);
			context.startActivity(intent);
		}

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_privacy_webview);
	}

	@Override
	protected void init() {
		url = getIntent().getStringExtra("url");
	}

	@SuppressLint("WrongViewCast")
	@Override
	protected void findViews() {
		backButton = (TextView) findViewById(R.id.backButton);
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		actionButton = (TextView) findViewById(R.id.actionButton);
		actionButton.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.titlebarTextView);
		// Initial title, shown until onPageFinished puts in the page's own title.
		titleText.setText("课程选择");
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                String title = webView.getTitle();
                // An empty or null page title keeps the current title text.
                if (!TextUtils.isEmpty(title)) {
                	titleText.setText(title);
                }
            }
			
		});
	}

	@Override
	protected void handleMessage() {
		// A missing or empty extra leaves the WebView blank.
		if (!HttpUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	protected void release() {

	}

}
