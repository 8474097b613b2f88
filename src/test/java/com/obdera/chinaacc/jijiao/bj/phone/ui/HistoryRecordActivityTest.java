/*
 * Robolectric tests of the sync history screen, reached through the history tab's action button as
 * user 100002. Raw COURSE_RESULT_NEW rows are inserted first; opening the screen uploads them, and
 * the stub server returns groups of synced plays with valid and invalid time. The first page holds
 * 21 groups, the load-more footer adds the rest up to 26, a further click reports there is no more
 * data, and a pull from the top reloads the first page.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseRecordDao;
import com.obdera.frame.db.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The sync history opened from the history tab's action button: pages of groups with valid and invalid time. */
@RunWith(RobolectricTestRunner.class)
public class HistoryRecordActivityTest {

	/**
	 * Application context used for the intents.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** User 100002: no other test syncs for it. */
	@Before
	public void setUp() {
		HistoryActivityTest.startAs("100002");
	}

	/** The history tab, then its action button. */
	private HistoryRecordActivity open() {
		Region region = new Region();
		region.setId("1101");
		Intent intent = new Intent(context, HistoryActivity.class).putExtra("region", region);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
		TestServer.idleUntil(() -> !HistoryActivityTest.refreshing((ListView) history.findViewById(R.id.subjectListView)));
		history.findViewById(R.id.actionButton).performClick();
		Intent next = shadowOf(history).getNextStartedActivity();
		return Robolectric.buildActivity(HistoryRecordActivity.class, next).setup().get();
	}

	private static ExpandableListView list(HistoryRecordActivity activity) {
		return (ExpandableListView) activity.findViewById(R.id.upDataListView);
	}

	/**
	 * 0 while no adapter has been set.
	 */
	private static int groups(HistoryRecordActivity activity) {
		ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
		return adapter == null ? 0 : adapter.getGroupCount();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The list's "load more" footer. */
	private static TextView footer(HistoryRecordActivity activity) {
		ListAdapter adapter = list(activity).getAdapter();
		return (TextView) ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list(activity))).getChildAt(0);
	}

	@Test
	public void syncedTimeIsPagedInGroupsWithValidAndInvalidDurations() throws Exception {
		// 25 plays of 5 minutes of the 15-minute lesson 310103, on 25 days, waiting to be synced.
		for (int day = 1; day <= 25; day++) {
			DBHelper.getInstance().execSQL("insert into COURSE_RESULT_NEW(vid,cwID,time,uid,createTime,cid,position)"
					+ " values(?,?,?,?,?,?,?)", new Object[] {"310103", "jx-3101", 300, "100002",
							String.format("2025-01-%02d 10:%02d:00", day, day), "2001", "0"});
		}
		HistoryRecordActivity activity = open();
		// Opening the screen uploaded the waiting plays.
		assertFalse(CourseRecordDao.hasResults("100002"));
		assertEquals("2024年度会计人员继续教育同步历史", text(activity.getWindow().getDecorView(), R.id.titlebarTextView));
		TestServer.idleUntil(() -> groups(activity) == 21);
		// Only the first 15 minutes count: 22 plays x 5 minutes are invalid.
		assertEquals("无效听课时长：01:50:00", text(activity.getWindow().getDecorView(), R.id.promptTextView));
		ExpandableListAdapter adapter = list(activity).getExpandableListAdapter();
		// Group 0 is the newest play, day 25 at 10:25; as one of the later plays, all 5 minutes
		// are invalid.
		View newest = adapter.getGroupView(0, true, null, list(activity));
		assertEquals("2025-01-25", text(newest, R.id.dateText));
		assertEquals("10:25", text(newest, R.id.timeText));
		View child = adapter.getChildView(0, 0, true, null, list(activity));
		assertEquals("企业会计准则解读", text(child, R.id.cwareName));
		assertEquals("有效：00:00", text(child, R.id.validTime));
		assertEquals("无效：05:00", text(child, R.id.invalidTime));

		footer(activity).performClick();
		// Groups 0 to 24 are days 25 down to 1, and the second page adds one older server group.
		// Group 24 is day 1, one of the three valid plays, so it shows 05:00 valid.
		TestServer.idleUntil(() -> groups(activity) == 26);
		View oldest = adapter.getGroupView(25, true, null, list(activity));
		assertEquals("2024-04-01", text(oldest, R.id.dateText));
		assertEquals("有效：45:00", text(adapter.getChildView(25, 0, true, null, list(activity)), R.id.validTime));
		assertEquals("有效：05:00", text(adapter.getChildView(24, 0, true, null, list(activity)), R.id.validTime));
		footer(activity).performClick();
		// The third click loads nothing new; the footer returns to its load-more label and the
		// count stays 26.
		TestServer.idleUntil(() -> "点击加载更多".equals(footer(activity).getText().toString()));
		assertEquals(26, groups(activity));
		footer(activity).performClick();
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		// Back at the top, a pull reloads the first page.
		list(activity).scrollListBy(-10000);
		HistoryActivityTest.pull(list(activity));
		TestServer.idleUntil(() -> groups(activity) == 21);
	}

	@Test
	public void withoutNetworkItAsksForIt() {
		// Without a network the screen only asks for it and never sets an adapter.
		HistoryActivityTest.setNetwork(false);
		Intent intent = new Intent(context, HistoryRecordActivity.class);
		HistoryRecordActivity activity = Robolectric.buildActivity(HistoryRecordActivity.class, intent).setup().get();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		assertNull(list(activity).getExpandableListAdapter());
	}
}
