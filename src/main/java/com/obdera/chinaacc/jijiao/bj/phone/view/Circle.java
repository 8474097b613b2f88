/*
 * A plain view that, on each draw, fills an oval spanning its full width and height with
 * backgroundColor; in a square view this is a circle. The setters only store values and don't
 * request a redraw, and of the stored values only backgroundColor affects onDraw.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 画圆形
 */
public class Circle extends View {
	protected Paint arcPaint;

	protected float strokeWidth;
	protected Paint trackPaint;
	protected Paint fillPaint;
	protected RectF arcBounds;

	protected int viewWidth;
	protected int viewHeight;
	protected float sweepAngle = 90;
	protected float startAngle = -90;
	protected int sweepColor = Color.parseColor("#5DBAF3");
	protected int backgroundColor = Color.WHITE;

	public Circle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		strokeWidth = 30;
		initPaints();
	}

	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = 30;
		initPaints();
	}

	public Circle(Context context) {
		super(context);
		strokeWidth = 30;
		initPaints();
	}

	protected void initPaints() {
		arcPaint = new Paint();
		trackPaint = new Paint();
		fillPaint = new Paint();
		arcPaint.setAntiAlias(true);
		trackPaint.setAntiAlias(true);
		fillPaint.setAntiAlias(true);
		arcBounds = new RectF(0, 0, 0, 0);
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setSweepAngle(float angle) {
		sweepAngle = angle;
	}

	public void setStartAngle(float startAngle) {
		this.startAngle = startAngle;
	}

	public void setSweepColor(int color) {
		sweepColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		viewWidth = getWidth();
		viewHeight = getHeight();

		arcBounds.set(0, 0, viewWidth, viewHeight);

		// 用背景色填充整个圆
		arcPaint.setColor(backgroundColor);
		// A start of -90 with a 360-degree sweep and useCenter true draws the whole filled oval
		// inside the view's bounds.
		canvas.drawArc(arcBounds, -90, 360, true, arcPaint);

	}
}
