package com.obdera.chinaacc.jijiao.bj.phone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.obdera.chinaacc.jijiao.bj.phone.view.Circle;

/**
 * MainActivity's continue-study ring: Circle's disc with a ring round it and the studied part of
 * the last courseware drawn over the ring as an arc.
 */
public class ProgressCircle extends Circle {
	/** Ring, disc and text colours when nothing is studied or all is studied. */
	public static final int FINISHED_RING = 0xFFBDBDBD;
	public static final int FINISHED_FILL = 0xFFF5F5F5;
	public static final int FINISHED_TEXT = 0xFF757575;
	/** Ring, disc and text colours while studying. */
	public static final int STUDYING_RING = 0xFFBBDEFB;
	public static final int STUDYING_FILL = 0xFFFFFFFF;
	public static final int STUDYING_TEXT = 0xFF2B93D4;

	private int ringColor = FINISHED_RING;

	public ProgressCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRingColor(int color) {
		ringColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = strokeWidth / 2;
		arcBounds.set(inset, inset, viewWidth - inset, viewHeight - inset);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(strokeWidth);
		trackPaint.setColor(ringColor);
		canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
		fillPaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setColor(sweepColor);
		canvas.drawArc(arcBounds, startAngle, sweepAngle, false, fillPaint);
	}
}
