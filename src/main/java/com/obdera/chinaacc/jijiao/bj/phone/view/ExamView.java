/*
 * WebView that shows an HTML string: loadContent makes the view visible, then loads the markup as
 * UTF-8 text/html.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示 html 内容的 WebView
 */
public class ExamView extends WebView {

	public ExamView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadContent(String html) {
		setVisibility(VISIBLE);
		// With a null base URL, relative links in the markup have no base to resolve against.
		loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}
}
