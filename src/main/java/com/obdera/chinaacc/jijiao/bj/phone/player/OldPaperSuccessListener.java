package com.obdera.chinaacc.jijiao.bj.phone.player;

import com.android.volley.Response;

import java.io.InputStream;

/** PaperUI's older handout request (getKcjy.ashx): hands the reply to the view. */
public class OldPaperSuccessListener implements Response.Listener<InputStream> {
	private PaperUI paper;

	public OldPaperSuccessListener(PaperUI paper) {
		this.paper = paper;
	}

	@Override
	public void onResponse(InputStream response) {
		paper.getOldPaperResponseSuccess(response);
	}
}
