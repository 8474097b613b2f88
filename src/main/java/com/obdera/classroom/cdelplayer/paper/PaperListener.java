/*
 * Callback for a tap on one paper section, identified by its div id.
 */
package com.obdera.classroom.cdelplayer.paper;

/**
 * 讲义点击监听：点击讲义的一段（div）
 */
public interface PaperListener {

	void onDivClick(String divId);
}
