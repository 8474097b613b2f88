package com.obdera.chinaacc.jijiao.bj.phone.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;

/**
 * MainActivity's screen: the subject's title, the continue-study ring, the study time with the sync
 * button, and the rows to courses, exams, training instructions, consult and settings.
 */
public class MainView {
	private static final int[] CLICKABLE = { R.id.exam, R.id.courseAndRecord, R.id.instrution_layout,
			R.id.actionButton, R.id.continue_layout, R.id.consult, R.id.sync_course };
	private View root;
	private TextView titleText;
	private TextView progressText;
	private TextView statusText;
	private ProgressCircle circle;

	public View createContentView(Activity activity) {
		root = activity.getLayoutInflater().inflate(R.layout.main_layout, null);
		titleText = (TextView) root.findViewById(R.id.titlebarTextView);
		progressText = (TextView) root.findViewById(R.id.progress_text);
		statusText = (TextView) root.findViewById(R.id.status_text);
		circle = (ProgressCircle) root.findViewById(R.id.progress_circle);
		root.findViewById(R.id.backButton).setVisibility(View.GONE);
		((TextView) root.findViewById(R.id.actionButton)).setText("设置");
		return root;
	}

	public void setClickListener(View.OnClickListener listener) {
		for (int id : CLICKABLE) {
			root.findViewById(id).setOnClickListener(listener);
		}
	}

	public void setTitleText(String title) {
		titleText.setText(title);
	}

	/** Shows or hides the exam row. */
	public void setSectionVisible(boolean visible) {
		root.findViewById(R.id.exam).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setProgressText(String text) {
		progressText.setText(text);
	}

	/** The ring's colours, the studied arc in degrees and the colour of the text in the ring. */
	public void setProgress(int ringColor, int fillColor, float angle, int textColor) {
		circle.setRingColor(ringColor);
		circle.setBackgroundColor(fillColor);
		circle.setSweepAngle(angle);
		progressText.setTextColor(textColor);
		circle.invalidate();
	}

	/** Colour of the studied arc. */
	public void setProgressColor(int color) {
		circle.setSweepColor(color);
		circle.invalidate();
	}

	public void setStatusText(String text) {
		statusText.setText(text);
	}
}
