/*
 * Expandable list adapter over a list of chapters: each group is one chapter and its children are
 * that chapter's videos. It uses Android's built-in row layouts. A group row shows the chapter
 * name, and a child row shows the video name over its studied time and total length, both
 * formatted by TimeUtil. A null list shows no groups, while the child methods expect each
 * chapter's video list to exist.
 */
package com.obdera.chinaacc.jijiao.bj.phone.course.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.frame.util.TimeUtil;

import java.util.List;

/**
 * 学习记录详情的章节列表：章为组，讲为子项（名称和已学时长）
 */
public class ChapterAdapter extends BaseExpandableListAdapter {

	private List<Chapter> chapters;
	private Activity activity;

	public ChapterAdapter(List<Chapter> chapters, Activity activity) {
		this.chapters = chapters;
		this.activity = activity;
	}

	@Override
	public int getGroupCount() {
		// A null list gives zero groups, so the list simply shows empty.
		return chapters == null ? 0 : chapters.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Unlike getGroupCount there is no null check, so every chapter must return a non-null
		// video list.
		return chapters.get(groupPosition).getVideos().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return chapters.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return chapters.get(groupPosition).getVideos().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids and hasStableIds is false, so ids are not kept across data
		// changes; child ids are unique only within their group.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered; a reused row just gets its
			// text replaced.
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(chapters.get(groupPosition).getChapterName());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		VideoItem video = (VideoItem) getChild(groupPosition, childPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(video.getName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText("已学："
				+ TimeUtil.formatTime(video.getStudyLength()) + " / " + TimeUtil.formatTime(video.getLength()));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows only show data; taps on them are not selectable.
		return false;
	}
}
