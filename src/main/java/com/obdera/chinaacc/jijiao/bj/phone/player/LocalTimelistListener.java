package com.obdera.chinaacc.jijiao.bj.phone.player;

/** PaperUI: the handout was taken from the downloaded lesson, whose time list is local too. */
public interface LocalTimelistListener {
	void onTimelistLocal();
}
