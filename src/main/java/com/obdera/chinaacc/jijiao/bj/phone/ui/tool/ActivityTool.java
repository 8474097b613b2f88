/*
 * A singleton factory that turns a ViewType into a new view object.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui.tool;

import com.obdera.chinaacc.jijiao.bj.phone.ui.type.ViewType;
import com.obdera.chinaacc.jijiao.bj.phone.ui.view.HistoryDetailView;

/**
 * 界面工具：按类型创建界面视图
 */
public class ActivityTool {

	private static ActivityTool instance = new ActivityTool();

	public static ActivityTool getInstance() {
		return instance;
	}

	public Object getView(ViewType type) {
		// Only HistoryDetail is handled; any other value, null included, gives null.
		return type == ViewType.HistoryDetail ? new HistoryDetailView() : null;
	}
}
