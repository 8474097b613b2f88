/*
 * Presents a centered dialog three quarters of the display wide, holding a vertical layout built
 * in code. The layout contains a message, a one-pixel divider, and a row with delete and cancel
 * buttons split by a thin vertical line. Because the view is made in onCreate, getConfirmView
 * returns null until the dialog has been created or shown. Cancel dismisses the dialog, while
 * delete has no listener here, so the caller must attach one through getConfirmView after
 * creation.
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

public class DeleteConfirmDialogCopy extends BaseDialog {
	private DeleteConfirmViewCopy confirmView;

	public DeleteConfirmDialogCopy(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		confirmView = new DeleteConfirmViewCopy(getContext());
		setContentView(confirmView);
		// The width is set after setContentView; on a 1080-pixel display, 1080 * 3 / 4 gives 810.
		int weight = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		this.setWidthAndGravity(weight * 3 / 4, Gravity.CENTER); // fix the confirm dialog width
		confirmView.cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public DeleteConfirmViewCopy getConfirmView() {
		return confirmView;
	}

	/**
	 * Being an inner class, it needs an enclosing dialog instance; its public TextView fields
	 * remain null until init has run.
	 */
	public class DeleteConfirmViewCopy extends BaseLinearLayout {
		public TextView messageView;
		public TextView deleteView;
		public TextView cancelView;

		public DeleteConfirmViewCopy(final Context context) {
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
			// The 50 dp vertical padding sets the height of the message block, and the 25 dp
			// margins keep it off the sides.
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
