/*
 * Robolectric tests of the study history tab: rows from the server, unsynced local time, the
 * upload banner and pull to refresh. setUp calls startAs, which upgrades the database, logs in,
 * picks user and subject, then runs UserStudyRequest through the app's request queue and blocks
 * until it answers, so subjects exist before any screen opens. Tests open HistoryActivity as the
 * main tabs would and compare its rows with CourseDao.loadHistory for user 100001 and subject
 * 2001. Unsynced time is stored through CourseRecordDao.insertResultNew, and setNetwork switches
 * the connection.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.request.UserStudyRequest;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseRecordDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.frame.activity.BaseApplication;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The study history tab: local rows, the server's rows, unsynced time, the upload banner and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	/**
	 * Application context used to build the intents for the history tab.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		startAs("100001");
	}

	/** As the app starts: database upgraded, the user logged in, subject 2001 chosen, subjects fetched (GetUserStudy). */
	static void startAs(String uid) {
		Context context = RuntimeEnvironment.getApplication();
		new DatabaseUpgrader(context).run();
		TestServer.logIn();
		AppPrefs.setUid(uid);
		AppPrefs.setSubjectId("2001");
		TestServer.Answer<List<StudyRecord>> answer = new TestServer.Answer<List<StudyRecord>>();
		BaseApplication.getInstance().addToRequestQueue(new UserStudyRequest(answer, context, LoginActivityTest.beijing().getId(), answer), "test");
		answer.await();
	}

	/** Turns the device's network on (Wi-Fi) or off. */
	public static void setNetwork(boolean on) {
		// On gives a connected Wi-Fi network; off sets no active network at all.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** As TabMainActivity starts its history tab. */
	private ActivityController<HistoryActivity> start() {
		// Region 1101 in area 11, passed as the "region" extra.
		Region region = new Region();
		region.setId("1101");
		region.setAreaId("11");
		Intent intent = new Intent(context, HistoryActivity.class).putExtra("region", region);
		return Robolectric.buildActivity(HistoryActivity.class, intent).setup();
	}

	private static ListView list(HistoryActivity activity) {
		return (ListView) activity.findViewById(R.id.subjectListView);
	}

	/**
	 * Counts the wrapped adapter's entries, leaving out the header and footer the list adds; 0
	 * until an adapter is set.
	 */
	private static int rows(HistoryActivity activity) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(activity).getAdapter();
		return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
	}

	/**
	 * Builds a fresh view for data position i from the wrapped adapter, so header offsets do not
	 * shift the index.
	 */
	private static View row(HistoryActivity activity, int i) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(activity).getAdapter();
		return adapter.getWrappedAdapter().getView(i, null, list(activity));
	}

	private static String text(View view, int id) {
		TextView text = (TextView) view.findViewById(id);
		// Hidden text views read as "", so tests can assert that a label is absent.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	/**
	 * Looks up the index in the DAO's stored order and relies on the list showing rows in that
	 * same order. Throws an AssertionError when the courseware has no row.
	 */
	private static int rowOf(HistoryActivity activity, String cwId) {
		List<CwareInfo> history = CourseDao.loadHistory("100001", "2001");
		for (int i = 0; i < history.size(); i++) {
			if (cwId.equals(history.get(i).getCwId())) {
				return i;
			}
		}
		throw new AssertionError("no row for " + cwId);
	}

	/**
	 * Minutes studied as stored from the server; -1 while the courseware is not yet in the
	 * history, which a test waits on.
	 */
	private static int minutes(String cwId) {
		for (CwareInfo c : CourseDao.loadHistory("100001", "2001")) {
			if (cwId.equals(c.getCwId())) {
				return Integer.parseInt(c.getStudyTime());
			}
		}
		return -1;
	}

	private static boolean bannerShown(HistoryActivity activity) {
		return activity.findViewById(R.id.upLoadingLayout).getVisibility() == View.VISIBLE;
	}

	/** Whether the list shows its "refreshing" header, or has no adapter yet. */
	static boolean refreshing(ListView list) {
		return list.getAdapter() == null
				|| ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/** Drags the list down from its top, as a user pulls to refresh. */
	static void pull(ListView list) {
		// One gesture drags 240 px down from y=10 within 100 ms; all three events share the same
		// down time.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 250, 0));
	}

	@Test
	public void serverRowsShowStudiedMinutesAndLocalRowsShowUnsyncedTimeOffline() throws Exception {
		HistoryActivity activity = start().get();
		TestServer.idleUntil(() -> rows(activity) > 0);
		List<CwareInfo> history = CourseDao.loadHistory("100001", "2001");
		assertTrue(history.size() > 1);
		assertEquals(history.size(), rows(activity));
		for (int i = 0; i < history.size(); i++) {
			View row = row(activity, i);
			assertEquals(history.get(i).getCwareName(), text(row, R.id.nameTextView));
			assertEquals("已学" + history.get(i).getStudyTime() + "分钟", text(row, R.id.mTotal));
			assertEquals("", text(row, R.id.localStudyTimeTextView));
		}
		assertEquals("2024年度会计人员继续教育学习记录",
				((TextView) activity.findViewById(R.id.titlebarTextView)).getText().toString());
		assertFalse(bannerShown(activity));

		// Later, offline, with 90 s studied and not yet synced: the stored rows show at once.
		CourseRecordDao.insertResultNew("310101", "jx-3101", 90, "100001", "2001", "30000");
		setNetwork(false);
		// Opened offline, the tab shows its stored rows at once, with no fetch to wait for.
		HistoryActivity offline = start().get();
		assertEquals(history.size(), rows(offline));
		assertEquals("未同步时长：2分钟", text(row(offline, rowOf(offline, "jx-3101")), R.id.localStudyTimeTextView));
		assertEquals("", text(row(offline, rowOf(offline, "jx-3102")), R.id.localStudyTimeTextView));
		// The banner appears because unsynced time is stored.
		assertTrue(bannerShown(offline));
	}

	@Test
	public void theBannerUploadsTheWaitingTimeAndTheListIsFetchedAgain() throws Exception {
		start().get();
		TestServer.idleUntil(() -> minutes("jx-3102") >= 0);
		int before = minutes("jx-3102");
		// 660 s is 11 minutes, which is why the server total grows by exactly 11 after the upload.
		CourseRecordDao.insertResultNew("310202", "jx-3102", 660, "100001", "2001", "12000");
		setNetwork(false);
		HistoryActivity activity = start().get();
		assertTrue(bannerShown(activity));

		activity.findViewById(R.id.upLoadingButton).performClick();
		// Offline, the upload button only asks for a network.
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		setNetwork(true);
		activity.findViewById(R.id.upLoadingButton).performClick();
		// Online, the click uploads and starts a refresh; the header shows until the list is
		// fetched again.
		assertTrue(refreshing(list(activity)));
		TestServer.idleUntil(() -> !refreshing(list(activity)));
		assertEquals(before + 11, minutes("jx-3102"));
		// The uploaded time leaves no pending local results, so the banner hides.
		assertFalse(CourseRecordDao.hasResults("100001"));
		assertFalse(bannerShown(activity));
		assertEquals("已学" + (before + 11) + "分钟", text(row(activity, rowOf(activity, "jx-3102")), R.id.mTotal));
		boolean uploaded = false;
		// The stub server kept the uploaded SetHistory nodes; one of them must carry video 310202
		// with 660 s.
		for (Map<String, String> node : StubServer.uploaded("SetHistory")) {
			uploaded |= "310202".equals(node.get("VideoID")) && "660".equals(node.get("Time"));
		}
		assertTrue(uploaded);
	}

	@Test
	public void pullToRefreshFetchesAgainAndAsksForTheNetworkWhenOffline() {
		HistoryActivity activity = start().get();
		TestServer.idleUntil(() -> rows(activity) > 0);
		// Local history is deleted before the pull, so a matching row count proves the rows were
		// fetched and stored again.
		CourseDao.deleteHistory("100001", "2001");
		pull(list(activity));
		assertTrue(refreshing(list(activity)));
		TestServer.idleUntil(() -> !refreshing(list(activity)));
		assertEquals(CourseDao.loadHistory("100001", "2001").size(), rows(activity));

		setNetwork(false);
		// An offline pull only shows the network toast.
		pull(list(activity));
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());

		// With no stored history and no network, opening the tab asks for the network straight
		// away.
		CourseDao.deleteHistory("100001", "2001");
		start();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
	}
}
