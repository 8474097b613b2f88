/*
 * Custom view that draws two arcs clockwise from the top on an inset oval: the light sub-progress
 * arc first, then the dark main-progress arc over it. Each sweep is scaled from a value meant to
 * lie between 0 and 100, and the values are not clamped. Each setter stores its value and
 * invalidates the view so onDraw repaints.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.frame.util.DisplayUtil;

/**
 * 下载进度环：背景图上画出主进度（深色）和副进度（浅色），取值0到100
 */
public class CircleProgress extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int mainProgress;
	private int subProgress;

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DisplayUtil.dpToPx(2));
	}

	public void setMainProgress(int progress) {
		mainProgress = progress;
		invalidate();
	}

	public void setSubProgress(int progress) {
		subProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the oval's edge, so insetting by the stroke width keeps the
		// whole ring inside the view.
		float inset = paint.getStrokeWidth();
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		paint.setColor(Color.parseColor("#a6d8f7"));
		// Angle -90 is twelve o'clock. The 360f makes the division floating-point, so subProgress
		// 25 sweeps 360*25/100 = 90 degrees and 1 sweeps 3.6 rather than 0. The main arc is drawn
		// second, so it covers the sub arc where they overlap.
		canvas.drawArc(oval, -90, 360f * subProgress / 100, false, paint);
		paint.setColor(Color.parseColor("#008ee8"));
		canvas.drawArc(oval, -90, 360f * mainProgress / 100, false, paint);
	}
}
