/*
 * Wraps an inflated row holding a label and a value; setInfo writes both and appends a full-width
 * colon to the label, so "Phone" shows as "Phone：".
 */
package com.obdera.chinaacc.jijiao.bj.phone.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;

public class PersonalInfoItem extends RelativeLayout {
	private TextView typeView;
	private TextView valueView;

	public PersonalInfoItem(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// The row is inflated without a parent and then added as a child, so it sits inside this
		// layout.
		View view = View.inflate(context, R.layout.personal_info_item, null);
		typeView = (TextView) view.findViewById(R.id.info_type);
		valueView = (TextView) view.findViewById(R.id.info_value);
		addView(view);
	}

	public void setInfo(String type, String value) {
		typeView.setText(type + "：");
		valueView.setText(value);
	}
}
