package com.obdera.frame.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Part of the frame's list stand-ins: pull to refresh for a ListView (a header that shows the state;
 * dragging down from the top refreshes) and a "load more" footer.
 */
class PullRefresh {

	private static final int PULL_DISTANCE = 80;
	private final ListView list;
	private final TextView header;
	private final TextView footer;
	private XListView.RefreshListener listener;
	private boolean refreshEnabled = true;
	private boolean refreshing;
	private float downY = -1;
	private String timeKey;

	PullRefresh(ListView list) {
		this.list = list;
		Context context = list.getContext();
		header = text(context);
		footer = text(context);
		footer.setText("点击加载更多");
		footer.setVisibility(View.GONE);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					footer.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
		list.addHeaderView(wrap(header), null, false);
		list.addFooterView(wrap(footer), null, false);
	}

	private static TextView text(Context context) {
		TextView view = new TextView(context);
		view.setPadding(0, 24, 0, 24);
		view.setGravity(android.view.Gravity.CENTER);
		view.setVisibility(View.GONE);
		return view;
	}

	private static View wrap(TextView view) {
		LinearLayout box = new LinearLayout(view.getContext());
		box.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return box;
	}

	void setListener(XListView.RefreshListener listener, int key) {
		this.listener = listener;
		this.timeKey = key == 0 ? null : "refresh_time_" + key;
	}

	void setRefreshEnable(boolean enable) {
		refreshEnabled = enable;
	}

	void setLoadEnable(boolean enable) {
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	private SharedPreferences prefs() {
		return list.getContext().getSharedPreferences("pull_refresh", Context.MODE_PRIVATE);
	}

	private void showHeader(String state) {
		String time = timeKey == null ? "" : prefs().getString(timeKey, "");
		header.setText(time.length() == 0 ? state : state + "\n最后更新：" + time);
		header.setVisibility(View.VISIBLE);
	}

	/** Shows that a refresh runs; the screen started it. */
	void start() {
		refreshing = true;
		showHeader("正在刷新...");
	}

	void stop() {
		refreshing = false;
		header.setVisibility(View.GONE);
		if (timeKey != null) {
			prefs().edit().putString(timeKey,
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).apply();
		}
	}

	void stopLoadMore() {
		footer.setText("点击加载更多");
	}

	/** Follows a drag down from the top of the list; true when it took the event. */
	boolean onTouch(MotionEvent ev) {
		if (!refreshEnabled || refreshing) {
			return false;
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = list.getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (downY < 0 || ev.getY() <= downY) {
					return false;
				}
				showHeader(ev.getY() - downY > PULL_DISTANCE ? "松开刷新" : "下拉刷新");
				return true;
			case MotionEvent.ACTION_UP:
				boolean pulled = downY >= 0 && ev.getY() - downY > PULL_DISTANCE;
				downY = -1;
				if (pulled) {
					start();
					if (listener != null) {
						listener.onRefresh();
					}
					return true;
				}
				header.setVisibility(View.GONE);
				return false;
			default:
				return false;
		}
	}
}
