/*
 * Lists StudyRecord entries as rows of a year picker. The row whose study name equals that of the
 * record passed in is marked as selected, and records that fail DateUtils.isStillValid are drawn
 * in grey. Row views are recycled, and their TextView and ImageView are cached in a YearHolder
 * kept in the view tag.
 */
package com.obdera.chinaacc.jijiao.bj.phone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;

import java.util.List;

/**
 * 选择学年adapter
 */
public class YearAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<StudyRecord> items;
	/**
	 * Fixed at construction; when it is null, no row is marked. Rows match it by study name, not
	 * by identity.
	 */
	private StudyRecord selectedItem;

	public YearAdapter(Context ctx, StudyRecord selectedItem,
			List<StudyRecord> items) {
		inflater = LayoutInflater.from(ctx);
		this.items = items;
		this.selectedItem = selectedItem;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	/**
	 * 获取指定位置的数据
	 */
	public StudyRecord getItemAt(int position) {
		// A position past the end gives null instead of throwing.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < items.size() ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View root;
		if (convertView != null) {
			root = convertView;
		} else {
			root = inflater.inflate(R.layout.select_year_item, null);
		}
		YearHolder yearHolder;
		Object oTag = root.getTag();
		if (oTag != null) {
			yearHolder = (YearHolder) oTag;
		} else {
			yearHolder = new YearHolder();
			yearHolder.titleText = (TextView) root
					.findViewById(R.id.titleTextView);
			yearHolder.selectedMark = (ImageView) root
					.findViewById(R.id.year_selected);
			root.setTag(yearHolder);
		}

		StudyRecord item = items.get(position);

		// The mark's visibility is set in every branch, so a recycled row never keeps the mark of
		// a row it showed before.
		if (selectedItem != null) {
			if (selectedItem.getStudyName().equals(item.getStudyName())) {
				yearHolder.selectedMark.setVisibility(View.VISIBLE);
			} else {
				yearHolder.selectedMark.setVisibility(View.GONE);
			}
		} else {
			yearHolder.selectedMark.setVisibility(View.GONE);
		}

		// Text color is also set on every bind: grey for records no longer valid, black otherwise.
		if (!DateUtils.isStillValid(item)) {
			yearHolder.titleText.setTextColor(Color.GRAY);
		} else {
			yearHolder.titleText.setTextColor(Color.BLACK);
		}
		yearHolder.titleText.setText(item.getStudyName());
		return root;
	}

	final class YearHolder {
		public TextView titleText;
		public ImageView selectedMark;
	}
}
