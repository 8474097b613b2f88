package com.obdera.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/** Stand-in for the frame's pull-to-refresh ExpandableListView. */
public class EListView extends ExpandableListView {

	/** What the list asks of its screen: a refresh, or the next page. */
	public interface OnRefreshListener extends XListView.RefreshListener {
	}

	private final PullRefresh pull;

	public EListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pull = new PullRefresh(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		pull.setRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		pull.setLoadEnable(enable);
	}

	public void setRefreshListener(OnRefreshListener listener) {
		pull.setListener(listener, 0);
	}

	/** key names the stored time of the last refresh, shown in the header. */
	public void setRefreshListener(OnRefreshListener listener, int key) {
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

	/** Ends a refresh and a load of more, whichever is running. */
	public void stopLoad() {
		stopRefresh();
		stopLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pull.onTouch(ev) || super.onTouchEvent(ev);
	}
}
