package com.obdera.chinaacc.jijiao.bj.phone.player;

/** PaperUI: the handout came from the older interface (it has no time list of its own). */
public interface OldPaperListener {
	void onOldPaperSuccess();
}
