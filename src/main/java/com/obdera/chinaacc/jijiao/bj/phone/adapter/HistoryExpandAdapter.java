/*
 * Binds study-hour history to a two-level expandable list. Each TimeHistory is a group row showing
 * the date and clock time of its update time. Each of its TimeHistoryItem entries is a child row
 * showing a courseware name with its valid and invalid time. Rows are recycled through
 * convertView, and a HistoryHolder kept in the view tag caches the TextViews, so findViewById runs
 * only when a row is first built.
 */
package com.obdera.chinaacc.jijiao.bj.phone.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.model.TimeHistory;
import com.obdera.chinaacc.jijiao.bj.phone.model.TimeHistoryItem;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.TimeUtil;

import java.util.ArrayList;

/**
 * 学时查询中扩展view的adapter绑定数据
 * 
 */
public class HistoryExpandAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Held by reference, not copied, so changes the caller makes appear once the list view
	 * re-reads the adapter; group and child positions index straight into it.
	 */
	private ArrayList<TimeHistory> groups;

	public HistoryExpandAdapter(Context ctx, ArrayList<TimeHistory> groups) {
		inflater = LayoutInflater.from(ctx);
		this.context = ctx;
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getTimeHistoryItems()
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose item list is null reports zero children instead of throwing, so it shows
		// as a group that expands to nothing.
		return groups.get(groupPosition).getTimeHistoryItems() != null ? groups
				.get(groupPosition).getTimeHistoryItems().size() : 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View root;
		if (convertView != null) {
			root = convertView;
		} else {
			root = inflater.inflate(R.layout.time_history_child_item, null);
		}

		HistoryHolder childHolder;
		// A recycled row already carries its holder in the tag; only a freshly inflated row has
		// none and gets its TextViews looked up once.
		Object oTag = root.getTag();
		if (oTag != null) {
			childHolder = (HistoryHolder) oTag;
		} else {
			childHolder = new HistoryHolder();
			childHolder.courseName = (TextView) root
					.findViewById(R.id.cwareName);
			childHolder.validTime = (TextView) root
					.findViewById(R.id.validTime);
			childHolder.invalidTime = (TextView) root
					.findViewById(R.id.invalidTime);
			root.setTag(childHolder);
		}

		TimeHistoryItem timeHistoryItem = (TimeHistoryItem) groups
				.get(groupPosition).getTimeHistoryItems().get(childPosition);
		childHolder.courseName.setText(timeHistoryItem.getCwareName());
		// Html.fromHtml leaves the label in the default color and draws only the formatted time
		// inside the font tag, green for valid time and red for invalid time.
		childHolder.validTime.setText(Html.fromHtml("有效："
				+ "<font color='#94c429'>"
				+ TimeUtil.formatTime(timeHistoryItem.getValidTime())
				+ "</font>"));
		childHolder.invalidTime.setText(Html.fromHtml("无效："
				+ "<font color='#db3c2a'>"
				+ TimeUtil.formatTime(timeHistoryItem.getInvalidTime())
				+ "</font>"));

		return root;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TimeHistory group = groups.get(groupPosition);
		View root;
		if (convertView != null) {
			root = convertView;
		} else {
			root = LayoutInflater.from(context).inflate(
					R.layout.time_history_group_item, null);
		}
		// The same holder class serves both row kinds: group rows fill only dateText and timeText,
		// and child rows fill the other three fields.
		HistoryHolder groupHolder;
		Object oTag = root.getTag();
		if (oTag != null) {
			groupHolder = (HistoryHolder) oTag;
		} else {
			groupHolder = new HistoryHolder();
			groupHolder.dateText = (TextView) root.findViewById(R.id.dateText);
			groupHolder.timeText = (TextView) root.findViewById(R.id.timeText);
			root.setTag(groupHolder);
		}
		groupHolder.dateText.setText(DateUtil.toDateText(group.getUpdateTime()));
		// updateTime must match yyyy-MM-dd HH:mm:ss; this line keeps only hours and minutes, so a
		// value ending in 14:05:30 shows 14:05.
		groupHolder.timeText.setText(DateUtil.format(DateUtil
				.parse(group.getUpdateTime(), "yyyy-MM-dd HH:mm:ss"), "HH:mm"));
		return root;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are just positions, so they shift when the list changes; returning false tells the
		// list view not to rely on them.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class HistoryHolder {
		public TextView dateText;
		public TextView timeText;
		public TextView courseName;
		public TextView validTime;
		public TextView invalidTime;
	}
}
