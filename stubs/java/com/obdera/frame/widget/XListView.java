package com.obdera.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/** Stand-in for the frame's pull-to-refresh ListView. */
public class XListView extends ListView {

	/** What the list asks of its screen: a refresh, or the next page. */
	public interface RefreshListener {
		void onRefresh();

		default void onLoadMore() {
		}
	}

	private final PullRefresh pull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new PullRefresh(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		pull.setRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		pull.setLoadEnable(enable);
	}

	public void setRefreshListener(RefreshListener listener) {
		pull.setListener(listener, 0);
	}

	/** key names the stored time of the last refresh, shown in the header. */
	public void setRefreshListener(RefreshListener listener, int key) {
		pull.setListener(listener, key);
	}

	public void startRefresh() {
		pull.start();
	}

	public void stopRefresh() {
		pull.stop();
	}

	public void stopLoadMore() {
		pull.stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pull.onTouch(ev) || super.onTouchEvent(ev);
	}
}
