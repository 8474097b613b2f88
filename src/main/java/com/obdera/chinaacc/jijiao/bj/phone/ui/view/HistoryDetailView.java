/*
 * Holds the widgets of one inflated history_detail_layout. getContentView must run first, because
 * every other method uses the fields it sets.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadError;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingView;

/**
 * 学习记录详情视图：标题、学习时长、章节列表、加载中和加载失败
 */
public class HistoryDetailView {

	private TextView titleView, studyTimeView;
	private ExpandableListView listView;
	private LoadingView loadingView;
	private LoadError loadError;

	public View getContentView(Activity activity) {
		// Inflated with no parent; the caller attaches the returned view.
		View root = activity.getLayoutInflater().inflate(R.layout.history_detail_layout, null);
		titleView = (TextView) root.findViewById(R.id.titlebarTextView);
		studyTimeView = (TextView) root.findViewById(R.id.studyTimeText);
		listView = (ExpandableListView) root.findViewById(R.id.chapterListView);
		loadingView = (LoadingView) root.findViewById(R.id.loadingView);
		loadError = (LoadError) root.findViewById(R.id.loaderrView);
		return root;
	}

	public ExpandableListView getListView() {
		return listView;
	}

	public LoadError getLoadError() {
		return loadError;
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setStudyTime(String time) {
		// The "学习时长：" prefix is added here, so callers pass only the time text.
		studyTimeView.setText("学习时长：" + time);
	}

	public void showLoading() {
		loadingView.show();
	}

	/** Shows the chapters and ends the loading view. */
	public void setAdapter(ExpandableListAdapter adapter) {
		// The loading view is hidden before the list gets its data, so a successful load ends by
		// calling this.
		loadingView.hide();
		listView.setAdapter(adapter);
	}
}
