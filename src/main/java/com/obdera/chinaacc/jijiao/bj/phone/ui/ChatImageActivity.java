/*
 * Shows an image, given as a URL in the "image" intent extra, in a zoomable WebView. loadImage
 * checks network availability and then either shows the loading view and starts the load, or shows
 * the error view. The progress callback swaps the loading view for the WebView. The error view's
 * retry runs loadImage again.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadError;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingView;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.NetUtil;

/**
 * 对话的图片说明使用的
 * 
 */
public class ChatImageActivity extends Activity {
	private WebView webView;
	private LoadingView loadingView;
	private LoadError errorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_image_viewer);
		webView = (WebView) findViewById(R.id.imag);
		loadingView = (LoadingView) findViewById(R.id.chat_image_loading);
		errorView = (LoadError) findViewById(R.id.chat_image_loaderr);
		// 设置可以支持缩放
		webView.getSettings().setSupportZoom(true);
		// 设置出现缩放工具
		webView.getSettings().setBuiltInZoomControls(true);

		// 将图片调整到适合webview的大小
		webView.getSettings().setUseWideViewPort(true);
		// 自适应屏幕
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Together with the wide viewport, overview mode zooms out so the image's full width fits
		// the screen.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Runs on the first progress report, even a partial one, so the WebView appears
				// before the load has finished.
				loadingView.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
		});
		errorView.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry repeats the network check, so the error view stays up while the device is
				// still offline.
				loadImage();
			}
		});
		loadImage();
	}

	/**
	 * @Title: loadImage
	 * @Description: 加载图片
	 */
	private void loadImage() {
		if (NetUtil.isNetworkAvailable(this)) {
			errorView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			// The URL is read from the intent on every call, so a retry reloads the same image.
			String image = getIntent().getStringExtra("image");
			Logger.debug("request", image);
			webView.loadUrl(image);
		} else {
			showLoadError();
		}

	}

	/**
	 * @Title: showLoadError
	 * @Description: 显示加载的错误
	 */
	private void showLoadError() {
		// The error view is shown only when the network check fails.
		loadingView.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
	}
}
