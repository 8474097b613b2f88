/*
 * Receives the results of a paper load, with success or failure reported separately for the paper
 * text and for its time list.
 */
package com.obdera.classroom.cdelplayer.paper;

import java.util.List;

/**
 * 讲义与时间点的加载结果
 */
public interface PaperCallback {

	/** isSchool：讲义来自新接口 */
	void onGetPaperSuccess(String paper, boolean isSchool);

	void onGetPaperFail();

	void onTimeListSuccess(List<TimeNode> timelist);

	void onTimeListFail();
}
