package com.obdera.chinaacc.jijiao.bj.phone.player;

/** PaperUI's older handout request failed: answered as the newer one's failure. */
public class OldPaperErrorListener extends NewPaperErrorListener {

	public OldPaperErrorListener(PaperUI paper, String url) {
		super(paper, url);
	}
}
