/*
 * A TabActivity that hosts four content activities under a custom bottom bar of four text views.
 * onCreate builds the bar and the tabs, starts download recovery on a separate thread, and then
 * reads the "SETTING" config. Clicking a bar label first resets every label to its unselected
 * look, then highlights the chosen one and switches the TabHost by tag. The activity registers
 * itself in the application's activity list. The back key's exit dialog finishes every activity in
 * that list and then ends the process.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.util.DownloadRecovery;
import com.obdera.chinaacc.jijiao.bj.phone.view.ConfirmWithCancelDialog;
import com.obdera.frame.config.ConfigReader;
import com.obdera.frame.data.DataManager;

/**
 * 主活动
 */
public class TabMainActivity extends TabActivity implements OnClickListener {
	private TextView tabText1, tabText2, tabText3, tabText4;
	private View tabLayout1, tabLayout2, tabLayout3, tabLayout4;
	private TextView[] tabTextViews; // 标签底部导航文本
	private View[] tabLayouts; // 标签底部导航
	private static int currentTabStatic = 2; // 当前选项卡
	private TabHost tabHost;
	int selectedIndex = 0;
	int currentTab = 0;

	// 选项卡选定时显示的图标
	private int[] selectedIcons = { R.drawable.mian_tap_subject,
			R.drawable.mian_tap_record, R.drawable.mian_tap_download,
			R.drawable.mian_tap_persnoal };
	// 选项卡未选定时显示的图标
	private int[] unselectedIcons = { R.drawable.mian_tap_subject_unselect,
			R.drawable.mian_tap_record_unselect,
			R.drawable.mian_tap_download_unselect,
			R.drawable.mian_tap_personal_unselect };

	// 选项卡上的文字
	public final String[] tabTitles = new String[] { "课程", "已下载", "记录",
			"我的" };
	private ModelApplication app;

	/**
	 * 活动创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);

		initViews();
		// Recovery runs off the UI thread, so it may still be running while initSettings and the
		// first layout go ahead; nothing here waits for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadRecovery.recoverDownloads(TabMainActivity.this);
			}
		}).start();

		initSettings();
	}

	/**
	 * 初始化
	 */
	private void initSettings() {

		// 读取配置
		ConfigReader setting = new ConfigReader(
				this, "SETTING");
		setting.read();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in initViews, so the application's list only holds
		// activities that are still alive.
		app.getActivityList().remove(this);
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back-key event is consumed, so the default back behaviour never runs. The dialog
		// opens only on the first down event, not on auto-repeats or on the release.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				showExitDialog(false);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		app = (ModelApplication) this.getApplication();
		// app must be assigned here, because onDestroy and the exit dialog both use it.
		app.getActivityList().add(this);
		tabText1 = (TextView) findViewById(R.id.tab1);
		tabText2 = (TextView) findViewById(R.id.tab2);
		tabText3 = (TextView) findViewById(R.id.tab3);
		tabText4 = (TextView) findViewById(R.id.tab4);

		tabLayout1 = findViewById(R.id.tab1_layout);
		tabLayout2 = findViewById(R.id.tab2_layout);
		tabLayout3 = findViewById(R.id.tab3_layout);
		tabLayout4 = findViewById(R.id.tab4_layout);

		tabTextViews = new TextView[] { tabText1, tabText2, tabText3, tabText4 };
		tabLayouts = new View[] { tabLayout1, tabLayout2, tabLayout3,
				tabLayout4 };

		// 得到tabhost
		tabHost = getTabHost();

		// 设置TabSpec
		setupTabs(tabHost, createTabIntents());

		// 设置页签选项卡的点击监听
		setTabClickListener(this);

	}

	/**
	 * 设置页签选项卡的点击监听
	 * 
	 * @param listener
	 */
	public void setTabClickListener(OnClickListener listener) {

		if (tabTextViews != null && tabTextViews.length > 0) {
			for (TextView text : tabTextViews) {
				text.setOnClickListener(listener);
			}
		}
	}

	/**
	 * 标签规范
	 * 
	 * @param th
	 *            标签主机
	 * @param intents
	 *            创建的意图
	 */
	public void setupTabs(TabHost th, final Intent[] intents) {

		// 通过主机新建TabSpec
		for (int i = 0; i < intents.length; ++i) {
			// Tags and indicators are taken from tabTitles by index, so more than four intents
			// would run past tabTitles. The tag is what selectTab later uses to switch the
			// content.
			th.addTab(th.newTabSpec(tabTitles[i]).setIndicator(tabTitles[i])
					.setContent(intents[i]));
		}

		// Highlights the first tab at startup; getTabView maps 512 to tabText1.
		selectTab(th, 512, 0);
	}

	/**
	 * 标签选定时，文字颜色和背景图片都需改变
	 * 
	 * @param th
	 * @param tabId
	 * @param idx
	 */
	public void selectTab(TabHost th, int tabId, int idx) {
		// tabId and idx are independent. tabId picks the text view through getTabView, while idx
		// picks the tag, icon and layout, so callers must pass a matching pair such as 513 with 1.
		TextView text = (TextView) getTabView(tabId);

		th.setCurrentTabByTag(tabTitles[idx]);

		text.setTextColor(Color.parseColor("#008ee8"));
		text.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources()
				.getDrawable(selectedIcons[idx]), null, null);
		tabLayouts[idx].setBackgroundResource(R.drawable.tab_default_bg);
	}

	/**
	 * 获取选项卡
	 * 
	 * @param tabId
	 *            选项卡ID
	 */
	public View getTabView(int tabId) {
		View view = null;

		// Only 512 to 515 are accepted, mapped in order to the four labels; any other id throws
		// IllegalArgumentException.
		switch (tabId) {
		case 512:
			view = tabText1;
			break;
		case 513:
			view = tabText2;
			break;
		case 514:
			view = tabText3;
			break;
		case 515:
			view = tabText4;
			break;
		default:
			throw new IllegalArgumentException(String.format(
					"Can't return an View with a such type in  TabMainActivity  : %d",
					tabId));
		}
		return view;
	}

	/**
	 * 重置所有标签选项卡为未选中状态
	 */
	public void resetTabs() {
		if (tabTextViews != null && tabTextViews.length > 0) {
			for (int i = 0; i < tabTextViews.length; i++) {
				// Grey text plus the unselected icon at the same index; selectTab then overrides
				// one label in blue.
				tabTextViews[i].setTextColor(Color.parseColor("#4a4a4a"));
				tabTextViews[i].setCompoundDrawablesWithIntrinsicBounds(null,
						this.getResources().getDrawable(unselectedIcons[i]),
						null, null);
				tabLayouts[i].setBackgroundResource(R.drawable.tab_default_bg);
			}
		}
	}

	/**
	 * 标签意图
	 */
	private Intent[] createTabIntents() {
		Intent homeIntent = new Intent(this, SubjectActivity.class);
		Intent orderIntent = new Intent(this, DownloadCoursesActivity.class);
		Intent findIntent = new Intent(this, HistoryActivity.class);
		Intent moreIntent = new Intent(this, PersonalActivity.class);
		// The launching intent's "region" extra is copied to every tab's intent; with no extras,
		// none of them receive it.
		if (getIntent().getExtras() != null) {
			homeIntent.putExtra("region",
					getIntent().getExtras().getSerializable("region"));
			findIntent.putExtra("region",
					getIntent().getExtras().getSerializable("region"));
			orderIntent.putExtra("region",
					getIntent().getExtras().getSerializable("region"));
			moreIntent.putExtra("region",
					getIntent().getExtras().getSerializable("region"));
		}

		// The array order decides which activity sits under each title: index 1 gets
		// HistoryActivity and index 2 gets DownloadCoursesActivity.
		Intent[] tabIntents = new Intent[] { homeIntent, findIntent,
				orderIntent, moreIntent };
		return tabIntents;
	}

	/**
	 * 点击页签文本触发事件
	 */
	@Override
	public void onClick(View v) {
		// 先重置所有选项卡在设置相应选项卡颜色
		resetTabs();
		// An unknown view id falls through to default and leaves every tab in the reset,
		// unselected look.
		switch (v.getId()) {
		// 选项卡1
		case R.id.tab1:
			selectedIndex = 0;
			currentTab = 0;
			selectTab(tabHost, 512, 0);
			break;
		// 选项卡2
		case R.id.tab2:
			selectedIndex = 1;
			currentTab = 1;
			selectTab(tabHost, 513, 1);
			break;
		// 选项卡3
		case R.id.tab3:
			selectedIndex = 2;
			currentTab = 2;
			selectTab(tabHost, 514, 2);
			break;
		// 选项卡4
		case R.id.tab4:
			selectedIndex = 3;
			currentTab = 3;
			selectTab(tabHost, 515, 3);
			break;
		default:
			break;
		}
	}

	/**
	 * 展示退出对话框
	 * 
	 */
	public void showExitDialog(final boolean clearConfig) {
		new ConfirmWithCancelDialog(this).setTitle("您真的要退出吗?")
				.setConfirm("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every activity registered with the application is finished. The login
						// flag is cleared only when clearConfig is true, the data manager is
						// closed, and then the process is killed, so no code after this runs.
						for (Activity act : app.getActivityList()) {
							act.finish();
						}

						if (clearConfig)
							AppConfig.getInstance().setLoggedIn(false); // 退出
						DataManager.getInstance().close();
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				}).show2();
	}
}
