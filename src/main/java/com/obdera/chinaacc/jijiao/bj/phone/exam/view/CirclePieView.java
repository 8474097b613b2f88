/*
 * Score pie chart. setScore stores the score and total and asks for a redraw. onDraw fits a circle
 * in the view's centered square, draws a grey disc, then a green wedge for the score's share
 * starting at twelve o'clock, then the score in the middle.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 成绩饼图：灰色整圆上用绿色扇形画出得分占总分的比例，中间写得分
 */
public class CirclePieView extends View {

	private float score;
	private float total;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CirclePieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScore(float score, float total) {
		this.score = score;
		this.total = total;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		// Centers a square as large as the shorter side: a 300 by 200 view gives size 200 and an
		// oval from x 50 to 250 and y 0 to 200.
		oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2,
				(getHeight() + size) / 2);
		paint.setColor(Color.parseColor("#DDDDDD"));
		canvas.drawOval(oval, paint);
		paint.setColor(Color.parseColor("#00CA6B"));
		// The score is clamped to between 0 and total, so 75 of 100 sweeps 270 degrees and 120 of
		// 100 sweeps 360; a total of 0 or less draws no wedge.
		float sweep = total > 0 ? 360 * Math.max(0, Math.min(score, total)) / total : 0;
		// A start angle of -90 begins at the top and sweeps clockwise.
		canvas.drawArc(oval, -90, sweep, true, paint);
		paint.setColor(Color.parseColor("#333333"));
		paint.setTextSize(size / 5);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text is the unclamped score cut to an int, so 89.6 shows 89; the size/15 offset
		// lowers the baseline so the text sits near the middle.
		canvas.drawText(String.valueOf((int) score), getWidth() / 2, getHeight() / 2 + size / 15, paint);
	}
}
