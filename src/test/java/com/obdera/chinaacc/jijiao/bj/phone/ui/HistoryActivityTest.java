package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The study history tab: local rows, the server's rows, unsynced time. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** As the app starts (database upgraded, logged in, subject 2001 chosen, subjects fetched by GetUserStudy). */
	@Before
	public void setUp() {
		new DatabaseUpgrader(context).run();
		TestServer.logIn();
		AppPrefs.setSubjectId("2001");
		TestServer.Answer<List<StudyRecord>> answer = new TestServer.Answer<List<StudyRecord>>();
		BaseApplication.getInstance().addToRequestQueue(new UserStudyRequest(answer, context, "100001", answer), "test");
		answer.await();
	}

	/** Turns the device's network on (Wi-Fi) or off. */
	static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** As TabMainActivity starts its history tab. */
	private ActivityController<HistoryActivity> start() {
		Region region = new Region();
		region.setId("1101");
		region.setAreaId("11");
		Intent intent = new Intent(context, HistoryActivity.class).putExtra("region", region);
		return Robolectric.buildActivity(HistoryActivity.class, intent).setup();
	}

	private static ListView list(HistoryActivity activity) {
		return (ListView) activity.findViewById(R.id.subjectListView);
	}

	private static int rows(HistoryActivity activity) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(activity).getAdapter();
		return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
	}

	private static View row(HistoryActivity activity, int i) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list(activity).getAdapter();
		return adapter.getWrappedAdapter().getView(i, null, list(activity));
	}

	private static String text(View view, int id) {
		TextView text = (TextView) view.findViewById(id);
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	private static int rowOf(HistoryActivity activity, String cwId) {
		List<CwareInfo> history = CourseDao.loadHistory("100001", "2001");
		for (int i = 0; i < history.size(); i++) {
			if (cwId.equals(history.get(i).getCwId())) {
				return i;
			}
		}
		throw new AssertionError("no row for " + cwId);
	}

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
		HistoryActivity offline = start().get();
		assertEquals(history.size(), rows(offline));
		assertEquals("未同步时长：2分钟", text(row(offline, rowOf(offline, "jx-3101")), R.id.localStudyTimeTextView));
		assertEquals("", text(row(offline, rowOf(offline, "jx-3102")), R.id.localStudyTimeTextView));
		assertTrue(bannerShown(offline));
	}
}
