/*
 * Shows a centered confirmation dialog three quarters of the display wide, whose content is a
 * vertical layout built in code. The layout holds a message, a one-pixel divider, and a row with a
 * delete button and a cancel button split by a thin line. The view is created in onCreate, so
 * getConfirmView returns null until the dialog has been created or shown. Cancel closes the
 * dialog. The delete button gets no listener here, so callers attach one through getConfirmView
 * once the view exists.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.frame.widget.BaseDialog;
import com.obdera.frame.widget.BaseLinearLayout;

public class DeleteConfirmDialog extends BaseDialog {
	private DeleteConfirmView confirmView;

	public DeleteConfirmDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		confirmView = new DeleteConfirmView(getContext());
		setContentView(confirmView);
		// The width is read from the display after the content is set; for a 720-pixel display,
		// 720 * 3 / 4 gives 540.
		int weight = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		this.setWidthAndGravity(weight * 3 / 4, Gravity.CENTER); // fix the confirm dialog width
		confirmView.cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public DeleteConfirmView getConfirmView() {
		return confirmView;
	}

	/**
	 * As an inner class it can only be built through an instance of the dialog; its public view
	 * fields are assigned in init and stay null until that runs.
	 */
	public class DeleteConfirmView extends BaseLinearLayout {
		public TextView messageView;
		public TextView deleteView;
		public TextView cancelView;

		public DeleteConfirmView(final Context context) {
			super(context);

		}

		@Override
		protected void init(final Context context) {
			super.init(context);
			setOrientation(VERTICAL);
			setBackgroundResource(R.drawable.common_dailog_background);

			addMessage(context);
			addDivider(context);
			addButtons(context);
		}

		private void addMessage(final Context context) {
			messageView = new TextView(context);
			messageView.setGravity(Gravity.CENTER);
			messageView.setTextColor(Color.parseColor("#3f3f3f"));
			messageView.setText("请确定要删除吗？");
			// The 50 dp above and below the text give the message area its height, and the side
			// margins keep the text off the dialog edges.
			messageView.setPadding(0, dpToPx(50), 0, dpToPx(50));

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = dpToPx(25);
			lp.rightMargin = dpToPx(25);
			messageView.setLayoutParams(lp);

			addView(messageView);
		}

		private void addDivider(final Context context) {
			View divider = new View(context);
			divider.setBackgroundColor(Color.parseColor("#C8C8C8"));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 1);
			divider.setLayoutParams(lp);
			addView(divider);
		}

		protected void addButtons(final Context context) {
			LinearLayout btnLayout = new LinearLayout(context);
			btnLayout.setOrientation(LinearLayout.HORIZONTAL);

			deleteView = new TextView(context);
			deleteView.setGravity(Gravity.CENTER);
			deleteView.setTextColor(Color.parseColor("#3f3f3f"));
			deleteView.setText("删除");
			deleteView.setPadding(0, dpToPx(12), 0, dpToPx(12));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			deleteView.setLayoutParams(lp);

			cancelView = new TextView(context);
			cancelView.setGravity(Gravity.CENTER);
			cancelView.setTextColor(Color.parseColor("#008de9"));
			cancelView.setText("取消");
			cancelView.setPadding(0, dpToPx(12), 0, dpToPx(12));
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
			cancelView.setLayoutParams(lp2);

			View lineView = new View(context);
			lineView.setBackgroundColor(Color.parseColor("#DEDEDE"));
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(1,
					dpToPx(50));
			lineView.setLayoutParams(lp3);

			btnLayout.addView(deleteView);
			btnLayout.addView(lineView);
			btnLayout.addView(cancelView);
			addView(btnLayout);
		}
	}
}
