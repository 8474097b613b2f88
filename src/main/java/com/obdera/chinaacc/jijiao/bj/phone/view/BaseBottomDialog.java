/*
 * Collects title, item texts, button texts and listeners through chained setters, and createDialog
 * then turns them into a full-width dialog placed at the configured gravity, bottom by default.
 * The content comes from createContentView at creation time, so every setter must run before show2
 * or createDialog. The last dialog created by any instance is kept in one static field, which both
 * dismiss and DismissClickListener close.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obdera.chinaacc.jijiao.bj.phone.R;

public class BaseBottomDialog extends DialogContentBuilder {

	protected int gravity = Gravity.BOTTOM;
	protected int themeRes = R.style.bottomDialog;
	/**
	 * Zero keeps the window's own height; any other value is applied in createDialog.
	 */
	protected int height = 0;
	protected Context context;
	protected CharSequence titleText;
	protected CharSequence[] items;
	protected CharSequence confirmText;
	protected CharSequence cancelText;
	protected View.OnClickListener confirmListener;
	protected View.OnClickListener cancelListener;
	/**
	 * Shared by all instances and subclasses: creating a second dialog replaces the first here,
	 * and dismiss then reaches only the newer one.
	 */
	protected static Dialog currentDialog;

	public BaseBottomDialog(final Context context) {
		this.context = context;
	}

	public BaseBottomDialog setTitle(final CharSequence title) {
		titleText = title;
		return this;
	}

	public BaseBottomDialog setConfirm(final CharSequence text,
			final View.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
		confirmText = text;
		return this;
	}

	public BaseBottomDialog setItems(final View.OnClickListener confirmListener,
			final CharSequence... items) {
		// Shares confirmListener with setConfirm, so whichever of the two runs last wins.
		this.confirmListener = confirmListener;
		this.items = items;
		return this;
	}

	public BaseBottomDialog setCancel(final CharSequence text,
			final View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
		cancelText = text;

		return this;
	}

	protected Dialog createDialog() {
		Dialog d = new Dialog(context, themeRes);
		d.setContentView(createContentView(context));
		Window window = d.getWindow();
		int weight = window.getWindowManager().getDefaultDisplay().getWidth();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = weight;
		if(height != 0)
			layoutParams.height = height;

		layoutParams.gravity = gravity;
		currentDialog = d;
		window.setAttributes(layoutParams);
		d.setCanceledOnTouchOutside(false);
		return d;
	}

	public void show2() {
		createDialog().show();
	}

	public class DismissClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			dismissParent();
		}

		public void dismissParent() {
			dismiss();
		}
	}
	
	public void dismiss() {
		if(currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
	}
	
}
