/*
 * Wraps an existing title-bar layout. setup looks up the two image buttons, the middle and right
 * texts and three divider lines by id and hides the dividers. It then applies an optional title,
 * background images and click listener. Every other method uses those looked-up fields, so setup
 * or setClickListener must run first, and the layout must contain all of those ids. Visibility
 * goes through setViewVisible, which hides on true, shows on false and records the flag per view
 * id.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;

public class TitleBarView extends RelativeLayout {

	private ImageView leftButton;
	private ImageView rightButton;
	private TextView middleText;
	private TextView rightText;
	private View leftLine, rightLine, rightLine2;

	/**
	 * Last flag passed to setViewVisible for each view; true means the view was hidden.
	 */
	private boolean leftVisible, rightVisible, middleVisible, rightTextVisible;

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public TitleBarView(Context context) {
		super(context);

	}

	public ImageView getLeftButton() {
		return leftButton;
	}

	public ImageView getRightButton() {
		return rightButton;
	}

	public TextView getMiddleText() {
		return middleText;
	}

	public TextView getRightText() {
		return rightText;
	}

	/**
	 * @param title
	 *            中间文字
	 * @param leftBg
	 *            左侧图片id
	 * @param rightBg
	 *            右侧图片id
	 * @param listener
	 *            事件回调处理
	 */
	public void setup(String title, int leftBg, int rightBg, OnClickListener listener) {
		// Lookups run on each call, so calling setup again rebinds the fields and hides the
		// dividers again.
		middleText = (TextView) findViewById(R.id.middleText);
		leftButton = (ImageView) findViewById(R.id.leftButton);
		rightButton = (ImageView) findViewById(R.id.rightButton);
		rightText = (TextView) findViewById(R.id.rightText);
		// All three divider lines start hidden. showRightButton makes the right one visible again.
		leftLine = findViewById(R.id.left_line);
		leftLine.setVisibility(View.GONE);
		rightLine2 = findViewById(R.id.right_line2);
		rightLine2.setVisibility(View.GONE);
		rightLine = findViewById(R.id.right_line);
		rightLine.setVisibility(View.GONE);

		// An empty or null title, zero image ids and a null listener each leave their part
		// untouched, so setClickListener can reuse this method just to look up views and set the
		// listener.
		if (!TextUtils.isEmpty(title)) {
			setMiddleText(title);
		}
		if (leftBg != 0) {
			leftButton.setBackgroundResource(leftBg);
		}
		if (rightBg != 0) {
			rightButton.setBackgroundResource(rightBg);
		}

		// One listener serves all three clickable children and must tell them apart by view id, as
		// TitleBarActivity.onClick does.
		if (listener != null) {
			leftButton.setOnClickListener(listener);
			rightButton.setOnClickListener(listener);
			rightText.setOnClickListener(listener);

		}

	}

	/**
	 * 设置点击事件
	 * 
	 */
	public void setClickListener(OnClickListener listener) {
		this.setup(null, 0, 0, listener);

	}

	public void showLeftButton() {
		this.setViewVisible(leftButton, false);

	}

	/**
	 * Showing the right button also shows its divider; hideRightButton hides both again.
	 */
	public void showRightButton() {
		this.setViewVisible(rightButton, false);
		rightLine.setVisibility(View.VISIBLE);
	}

	public void hideLeftButton() {
		this.setViewVisible(leftButton, true);

	}

	public void hideRightButton() {
		this.setViewVisible(rightButton, true);
		rightLine.setVisibility(View.GONE);

	}

	/**
	 * 设置中间文字
	 * 
	 * @param str
	 */
	public void setMiddleText(String str) {
		// An empty or null string leaves both the text and its visibility unchanged; setRightText
		// follows the same rule.
		if (!TextUtils.isEmpty(str)) {
			middleText.setText(str);
			this.setViewVisible(middleText, false);
		}

	}

	/**
	 * 设置右侧文字
	 * 
	 * @param str
	 */
	public void setRightText(String str) {
		if (!TextUtils.isEmpty(str)) {
			rightText.setText(str);
			this.setViewVisible(rightText, false);
		}

	}

	/**
	 * 设置中间文字背景
	 * 
	 * @param id
	 */
	public void setMiddleTextBackground(int id) {

		// Shows the middle text whatever id is passed.
		middleText.setBackgroundResource(id);
		this.setViewVisible(middleText, false);

	}

	public void showMiddleText() {
		this.setViewVisible(middleText, false);

	}

	public void hideRightText() {
		this.setViewVisible(rightText, true);
		rightLine2.setVisibility(View.GONE);
	}

	public void setLeftButtonText(String str) {
		// Only visibility changes: a non-empty string makes the left button visible.
		if (!TextUtils.isEmpty(str)) {
			this.setViewVisible(leftButton, false);
		}

	}

	/**
	 * 设置左侧按钮背景
	 * 
	 * @param id
	 */
	public void setLeftButtonBackground(int id) {
		// Sets the image content, while setup sets the background drawable, so both can show at
		// once; the button is also made visible.
		leftButton.setImageResource(id);
		this.setViewVisible(leftButton, false);

	}

	public void setRightButtonText(String str) {
		if (!TextUtils.isEmpty(str)) {
			this.setViewVisible(rightButton, false);
		}
	}

	/**
	 * 设置右侧按钮图片
	 * 
	 * @param id
	 */
	public void setRightButtonBackground(int id) {
		rightButton.setImageResource(id);
		this.setViewVisible(rightButton, false);

	}

	// 标志为true时隐藏view，为false时显示view
	private void setViewVisible(View view, boolean visible) {
		// The switch keys on view id, so a view with any other id is shown or hidden without a
		// flag being recorded.
		switch (view.getId()) {
		case R.id.leftButton:
			this.leftVisible = visible;
			break;
		case R.id.rightButton:
			this.rightVisible = visible;
			break;
		case R.id.middleText:
			this.middleVisible = visible;
			break;
		case R.id.rightText:
			this.rightTextVisible = visible;
			break;
		default:
			break;
		}
		// true maps to GONE, so the view also gives up its space in the RelativeLayout rather than
		// only stopping drawing.
		if (visible) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

}
