package com.obdera.chinaacc.jijiao.bj.phone.player;

/** PaperUI: the new handout came with its time list (the parser's List of TimeNode). */
public interface TimelistListener {
	void onTimelistSuccess(Object timelist);
}
