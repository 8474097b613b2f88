package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.view.View;

/**
 * Builds a dialog's content view: subclasses fill contentView in buildContent.
 */
public class DialogContentBuilder {

	protected View contentView;

	protected void buildContent(Context context) {
	}

	protected View createContentView(Context context) {
		buildContent(context);
		return contentView;
	}

	protected void hideViews(View[] views) {
		for (View view : views) {
			view.setVisibility(View.GONE);
		}
	}

	protected void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}
}
