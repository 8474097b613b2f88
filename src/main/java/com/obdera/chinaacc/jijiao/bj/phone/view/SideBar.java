/*
 * Vertical index of 27 letters, A to Z then #, drawn in equal cells. A touch is mapped to a cell
 * index. Each time the touched cell changes, the listener gets that letter and the optional
 * TextView shows it. Lifting or cancelling the touch clears the highlight and hides the TextView.
 * The chosen field, -1 for none, holds the highlighted index that onDraw colours.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obdera.frame.util.DisplayUtil;

/**
 * 字母索引条：按住或滑过某个字母时回调该字母，并在提示框中显示它
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView dialogView;
	private int chosen = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(DisplayUtil.dpToPx(11));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView dialog) {
		dialogView = dialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets height/27 of the bar, with its baseline at 0.8 of the cell. A 540-pixel
		// bar gives 20-pixel cells, so A is drawn at y = 16.
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == chosen ? Color.parseColor("#008ee8") : Color.parseColor("#666666"));
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps y to a cell: y 100 in a 540-pixel bar gives (100/540)*27 = 5, which is F. A touch
		// below the bar gives 27 or more and fails the range check. A slightly negative y
		// truncates toward zero, so it gives 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
			if (dialogView != null) {
				dialogView.setVisibility(INVISIBLE);
			}
		} else if (index != chosen && index >= 0 && index < LETTERS.length) {
			// The callback fires only when the cell changes, so a drag within one letter fires it
			// once.
			chosen = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			if (dialogView != null) {
				dialogView.setText(LETTERS[index]);
				dialogView.setVisibility(VISIBLE);
			}
		}
		// Redraws on every event so the highlight follows chosen, including its reset to -1.
		invalidate();
		// Returning true consumes the gesture, so the move and up events keep arriving here.
		return true;
	}
}
