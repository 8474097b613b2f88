/*
 * Shows a four-page introduction and then opens the screen the caller asked for. `init` starts a
 * database upgrade in the background, reads the target class and optional extras from the
 * launching intent, and builds the pages. The last page's `GuideView` is kept in a field so its
 * image click can leave the guide. `setListeners` also watches the pager's scroll states so that a
 * drag past the last page leaves too. `enterApp` turns the guide flag off, starts the target with
 * the saved bundle and finishes.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.adapter.LessonPagerAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.view.GuideView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.task.TaskRunnable;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	private Class<?> targetActivity;
	private Bundle targetBundle;
	private ViewPager viewPager;
	private List<View> pages;

	private GuideView lastPage;
	/**
	 * Set while the user is dragging and cleared once the pager settles or goes idle. It is used
	 * to detect a drag that ends without any page change.
	 */
	private boolean canFinishGuide = true;// 为 false 表示用户正在拖动页面

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.guide_layout);
	}

	@Override
	protected void init() {
		// The upgrade runs on its own thread, and the guide does not wait for it.
		new Thread(new TaskRunnable(new DatabaseUpgrader(mContext))).start();

		// The caller passes the class to open under "goto_activity" and optional extras under
		// "bundle".
		targetActivity = (Class<?>) getIntent().getSerializableExtra("goto_activity");
		targetBundle = getIntent().getBundleExtra("bundle");

		GuideView guide01 = new GuideView(this);
		guide01.setMiddleView(R.drawable.guide01_middle);
		guide01.setIndicator(0, R.drawable.point_selected);

		GuideView guide02 = new GuideView(this);
		guide02.setMiddleView(R.drawable.guide02_middle);
		guide02.setIndicator(1, R.drawable.point_selected);

		GuideView guide03 = new GuideView(this);
		guide03.setMiddleView(R.drawable.guide03_middle);
		guide03.setIndicator(2, R.drawable.point_selected);

		lastPage = new GuideView(this);
		lastPage.setMiddleView(R.drawable.guide04_middle);
		lastPage.setIndicator(3, R.drawable.point_selected);

		pages = new ArrayList<View>();
		pages.add(guide01);
		pages.add(guide02);
		pages.add(guide03);
		pages.add(lastPage);
	}

	@Override
	protected void findViews() {
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
	}

	@Override
	protected void setListeners() {
		lastPage.setImageOnclick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterApp();
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// These values are `ViewPager` scroll states: 0 idle, 1 dragging, 2 settling.
				// Swiping from page 3 to page 4 goes 1 (false), then 2 (true), then 0 with true,
				// so the guide stays. Dragging left on page 4 goes 1 (false) and then straight to
				// 0 with no settling, which triggers `enterApp`.
				switch (state) {
				case 0:
					// 在最后一页拖动结束后进入应用
					if ((viewPager.getCurrentItem() == (viewPager.getAdapter()
							.getCount() - 1))
							&& !canFinishGuide) {
						enterApp();
					}
					canFinishGuide = true;
					break;
				case 1:
					canFinishGuide = false;
					break;
				case 2:
					canFinishGuide = true;
					break;
				}
			}
		});
	}

	@Override
	protected void handleMessage() {
		// The pages built in `init` are attached here, so `init` must run first.
		viewPager.setAdapter(new LessonPagerAdapter(pages));
	}

	@Override
	protected void release() {
	}

	private void enterApp() {
		// Turning the flag off before leaving records that the guide has been shown.
		AppConfig.getInstance().setShowGuide(false);
		Intent intent = new Intent(this, targetActivity);
		if (targetBundle != null) {
			intent.putExtras(targetBundle);
		}
		startActivity(intent);
		// Finishing removes the guide from the back stack, so Back from the target does not return
		// here.
		finish();
	}

}
