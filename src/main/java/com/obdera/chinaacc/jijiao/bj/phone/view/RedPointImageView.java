/*
 * ImageView that can draw a red dot at its top-right corner over the image. setPointVisible stores
 * the flag and invalidates the view, so the dot appears or vanishes on the next draw.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 右上角可显示小红点的图标
 */
public class RedPointImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean pointVisible;

	public RedPointImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.RED);
	}

	public void setPointVisible(boolean visible) {
		pointVisible = visible;
		invalidate();
	}

	public boolean isPointVisible() {
		return pointVisible;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pointVisible) {
			// The radius is an eighth of the shorter side. A 48 by 40 view gets r = 5 and centre
			// (43, 5), so the dot touches the top and right edges.
			float r = Math.min(getWidth(), getHeight()) / 8f;
			canvas.drawCircle(getWidth() - r, r, r, paint);
		}
	}
}
