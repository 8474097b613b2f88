/*
 * Builds a centred vertical block in code: a failure message above a retry button. Callers may
 * replace the message and attach the retry listener.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 加载失败视图：失败提示和重试按钮
 */
public class LoadError extends LinearLayout {

	private TextView messageView;
	private Button retryButton;

	public LoadError(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		messageView = new TextView(context);
		messageView.setText("加载失败");
		addView(messageView);
		retryButton = new Button(context);
		retryButton.setText("重试");
		addView(retryButton);
	}

	public void setErrMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * Only the button gets the listener; taps elsewhere in this view do nothing.
	 */
	public void setRetryListener(OnClickListener listener) {
		retryButton.setOnClickListener(listener);
	}
}
