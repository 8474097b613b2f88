/*
 * Builds a centred vertical block in code: a spinning ProgressBar above a message line. show and
 * hide switch the view between VISIBLE and GONE, and setMessage replaces the default text.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中视图：转圈和一行提示
 */
public class LoadingView extends LinearLayout {

	private TextView messageView;

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setText("正在加载...");
		addView(messageView);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		// GONE rather than INVISIBLE, so the view gives up its space in the parent layout.
		setVisibility(GONE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}
