package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.frame.util.StorageUtil;

import java.util.Map;

/** Tapping a folder in PathActivity opens it (the first row of a sub-folder goes up one level). */
public class PathSelectListener implements AdapterView.OnItemClickListener {
	private PathActivity activity;

	public PathSelectListener(PathActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.currentPath = (String) ((Map<?, ?>) parent.getItemAtPosition(position)).get("info");
		activity.initData();
		activity.pathView.setFreeSpaceText(activity.getString(R.string.setting_download_free_space,
				StorageUtil.getAvailableSize(activity.currentPath)));
	}
}
