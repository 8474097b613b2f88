package com.obdera.chinaacc.jijiao.bj.phone.player;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.log.Logger;
import com.obdera.frame.widget.ToastUtil;

/** A handout request of PaperUI failed: logged with its address, and said. */
public class NewPaperErrorListener implements Response.ErrorListener {
	private PaperUI paper;
	private String url;

	public NewPaperErrorListener(PaperUI paper, String url) {
		this.paper = paper;
		this.url = url;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.error("PaperUI", url + " " + error);
		ToastUtil.show(paper.getContext().getApplicationContext(), "讲义加载失败");
	}
}
