package com.obdera.chinaacc.jijiao.bj.phone.player;

import com.android.volley.Response;

import java.io.InputStream;

/** PaperUI's handout request (GetKcjy.aspx): hands the reply to the view. */
public class NewPaperSuccessListener implements Response.Listener<InputStream> {
	private PaperUI paper;

	public NewPaperSuccessListener(PaperUI paper) {
		this.paper = paper;
	}

	@Override
	public void onResponse(InputStream response) {
		paper.getNewPaperResponseSuccess(response);
	}
}
