/*
 * Builds a guide page in code as a vertical layout: an image on top that takes the leftover
 * height, then a row of four dots. Callers set the image, mark the current page by giving one dot
 * another drawable, and attach a click listener to the image.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.frame.util.DisplayUtil;

/**
 * 引导页：中间一张图，下方四个页码圆点
 */
public class GuideView extends LinearLayout {

	private static final int PAGES = 4;
	private ImageView middleView;
	private LinearLayout indicators;

	public GuideView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		middleView = new ImageView(context);
		middleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Height 0 with weight 1 makes the image fill whatever height the dot row leaves.
		addView(middleView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		indicators = new LinearLayout(context);
		int size = DisplayUtil.dpToPx(8);
		for (int i = 0; i < PAGES; i++) {
			ImageView dot = new ImageView(context);
			dot.setImageResource(R.drawable.point_normal);
			LayoutParams lp = new LayoutParams(size, size);
			// With s = size, each dot is s by s with margins of s on the left and right, 2s above
			// and 4s below. Its slot is therefore 3s wide and 7s tall, for example 24 by 56 when s
			// is 8.
			lp.setMargins(size, size * 2, size, size * 4);
			indicators.addView(dot, lp);
		}
		addView(indicators);
	}

	public void setMiddleView(int resId) {
		middleView.setImageResource(resId);
	}

	/** 第index个圆点显示为当前页 */
	public void setIndicator(int index, int resId) {
		((ImageView) indicators.getChildAt(index)).setImageResource(resId);
	}

	public void setImageOnclick(OnClickListener listener) {
		middleView.setOnClickListener(listener);
	}
}
