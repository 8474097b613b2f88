/*
 * Builds a centered dialog three quarters of the display wide from an inflated layout. It offers
 * setters for the title, message and icon, plus access to the close and exam views, all of which
 * exist as soon as the constructor returns.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.frame.widget.BaseDialog;

public class MessageDialog extends BaseDialog {
	private TextView titleView;
	private TextView examView;
	private TextView messageView;
	private ImageView closeView;
	private ImageView iconView;

	public MessageDialog(Context context) {
		super(context);
		setWidthAndGravity(getWindow().getWindowManager().getDefaultDisplay()
				.getWidth() * 3 / 4, Gravity.CENTER);
		setContentView(R.layout.message_dialog_layout);
		titleView = (TextView) findViewById(R.id.message_title);
		closeView = (ImageView) findViewById(R.id.message_close);
		iconView = (ImageView) findViewById(R.id.message_icon);
		examView = (TextView) findViewById(R.id.message_exam);
		messageView = (TextView) findViewById(R.id.message_message);
	}

	public ImageView getCloseView() {
		return closeView;
	}

	public TextView getExamView() {
		// Asking for the exam view also makes it visible.
		examView.setVisibility(View.VISIBLE);
		return examView;
	}

	public void setMessage(String message) {
		// The text is parsed as HTML, so tags are rendered, and literal angle brackets or
		// ampersands must be escaped.
		this.messageView.setText(Html.fromHtml(message));
	}

	public void setTitle(String title) {
		this.titleView.setText(Html.fromHtml(title));
	}

	public void setIconResource(int resid) {
		iconView.setBackgroundResource(resid);
	}
}
