/*
 * Inflates an icon-and-text button whose top margin is derived from the height of a drawable, and
 * fills the icon and text from a menu item.
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.model.MenuItem;
import com.obdera.frame.util.DisplayUtil;

public class SubjectBottomButton extends RelativeLayout {
	private ImageView iconView;
	private TextView textView;

	public SubjectBottomButton(Context context, int size) {
		super(context);
		initView(context, size);
	}

	private void initView(Context context, int size) {
		View view = View.inflate(context, R.layout.subject_bottom_btn, null);
		iconView = (ImageView) view.findViewById(R.id.subject_icon_btn);
		textView = (TextView) view.findViewById(R.id.subject_text_btn);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		lp.leftMargin = DisplayUtil.dpToPx(25);
		lp.rightMargin = DisplayUtil.dpToPx(25);
		// The cast requires this drawable to be a bitmap; any other drawable type would throw
		// here.
		BitmapDrawable bd = (BitmapDrawable) context.getResources()
				.getDrawable(R.drawable.explain_icon);
		Bitmap b = bd.getBitmap();
		// With size 3 the margin is a quarter of the bitmap height plus 8 dp, so a 120 px bitmap
		// gives 30 px plus 8 dp; any other size uses the full height.
		lp.topMargin = size == 3 ? b.getHeight() / (size + 1) + DisplayUtil.dpToPx(8) : b
				.getHeight();
		view.setLayoutParams(lp);
		addView(view);
	}

	public void setIcon(MenuItem item) {
		this.iconView.setBackgroundResource(item.getDrawable());
		this.textView.setText(item.getName());
	}
}
