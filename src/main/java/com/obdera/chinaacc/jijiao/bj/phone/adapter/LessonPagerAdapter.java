/*
 * Pages through a fixed list of prebuilt views. Each page's key object is the view itself, which
 * is added to the pager on instantiation and removed on destruction, so isViewFromObject can
 * compare by identity.
 */
package com.obdera.chinaacc.jijiao.bj.phone.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 页面适配器
 */
public class LessonPagerAdapter extends PagerAdapter {
	private List<View> views;

	public LessonPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View view, int position) {
		((ViewPager) view).addView(views.get(position));
		return views.get(position);
	}
}
