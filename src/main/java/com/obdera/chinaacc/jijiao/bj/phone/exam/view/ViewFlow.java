/*
 * AdapterView that shows one adapter page at a time as its only child, sized to fill the view. A
 * fling that is more horizontal than vertical moves one page forward or back. setSelection clamps
 * the position and calls showPage, which replaces the child, passing the old view back to the
 * adapter for reuse, and tells the switch listener. The field current is the page index that the
 * fling, the data observer and getSelectedItemPosition all read.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 横向翻页视图：一次显示适配器的一页，左右滑动翻到下一页或上一页
 */
public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		/** 翻到 position 页后回调，view 为该页 */
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int current;
	private View currentView;
	private ViewSwitchListener switchListener;
	private final GestureDetector detector;
	/**
	 * On a data change the current page is rebuilt without calling the switch listener.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			showPage(current, false);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the down event was not seen; flings that are mostly vertical
				// are left alone.
				if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
					return false;
				}
				// A negative velocityX, from a leftward swipe, moves forward: page 2 goes to 3.
				int next = velocityX < 0 ? current + 1 : current - 1;
				// Flings past the first or last page do nothing and do not wrap around.
				if (adapter != null && next >= 0 && next < adapter.getCount()) {
					setSelection(next);
					return true;
				}
				return false;
			}
		});
	}

	public void setAdapter(Adapter adapter, int position) {
		// The old adapter's observer is removed so its changes no longer redraw this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			// Goes through setSelection, so the listener is told about the first page as well.
			setSelection(position);
		}
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return currentView;
	}

	@Override
	public void setSelection(int position) {
		// With no adapter or no items, the current page and view are left as they were.
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// Clamps to the valid range: position 10 with 4 pages shows page 3, and -1 shows page 0.
		showPage(Math.max(0, Math.min(position, adapter.getCount() - 1)), true);
	}

	@Override
	public int getSelectedItemPosition() {
		return current;
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		switchListener = listener;
	}

	private void showPage(int position, boolean switched) {
		current = position;
		View old = currentView;
		removeAllViewsInLayout();
		// The old page view is offered as convertView, so the adapter may hand back the same view
		// refilled.
		currentView = adapter.getView(position, old, this);
		LayoutParams lp = currentView.getLayoutParams();
		// A child without layout params gets match-parent params.
		addViewInLayout(currentView, 0, lp != null ? lp : new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT), true);
		requestLayout();
		invalidate();
		if (switched && switchListener != null) {
			switchListener.onSwitched(currentView, position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (currentView != null) {
			// The child is measured to exactly this view's measured size.
			currentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (currentView != null) {
			// The child fills the whole view from its top-left corner.
			currentView.layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches are watched without being intercepted, so the page's own views still get taps
		// while the detector sees flings.
		detector.onTouchEvent(ev);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		// Returning true keeps the move and up events coming, which the detector needs to see a
		// fling.
		return true;
	}
}
