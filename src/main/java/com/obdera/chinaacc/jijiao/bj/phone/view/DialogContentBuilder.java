/*
 * createContentView calls the buildContent hook and returns the contentView field; the base hook
 * does nothing, so the result stays null unless a subclass sets the field.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.view.View;

/**
 * 对话框内容的构建：子类在 buildContent 中生成 contentView
 */
public class DialogContentBuilder {

	protected View contentView;

	protected void buildContent(Context context) {
	}

	public View createContentView(Context context) {
		buildContent(context);
		return contentView;
	}

	protected void hideViews(View[] views) {
		// Each view becomes GONE and frees its layout space; a null element would throw.
		for (View view : views) {
			view.setVisibility(View.GONE);
		}
	}

	protected void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}
}
