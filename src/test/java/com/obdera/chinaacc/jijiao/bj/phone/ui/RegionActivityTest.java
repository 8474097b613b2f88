/*
 * Checks the region chooser built from the provinces StubServer returns and AreaDao stores,
 * together with its letter side bar, the located province opening, the step into login and the
 * offline paths. setUp starts the server, upgrades the database, grants the splash permissions and
 * enables GPS in the shadow LocationManager. tearDown clears the city set through
 * LocationClient.setCity so one test's location does not reach the next. loaded waits until the
 * list has its adapter and group 1 is expanded, which the tests bring about by setting the city to
 * 上海市 first.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.service.AreaDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.view.SideBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Choosing a region, as the start opens it: GetArea's provinces, the database offline, the letter bar and the location. */
@RunWith(RobolectricTestRunner.class)
public class RegionActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StubServer.start();
		new DatabaseUpgrader(context).run();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivityTest.PERMISSIONS);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@After
	public void tearDown() {
		LocationClient.setCity(null);
	}

	static ExpandableListView loaded(RegionActivity regions) {
		ExpandableListView list = regions.findViewById(R.id.regionList);
		// Both halves are needed: the adapter arrives with the provinces, and group 1 expands only
		// after the location result is applied.
		TestServer.idleUntil(() -> list.getExpandableListAdapter() != null && list.isGroupExpanded(1));
		return list;
	}

	@Test
	public void provincesComeFromGetAreaTheLocatedOneOpensAndARegionLeadsToLogin() {
		LocationClient.setCity("上海市");
		RegionActivity regions = Robolectric.buildActivity(RegionActivity.class).setup().get();
		ExpandableListView list = loaded(regions);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		// The same three provinces shown in the list are also stored by AreaDao, which the offline
		// test relies on.
		assertEquals(3, AreaDao.loadProvinces().size());
		assertFalse(list.isGroupExpanded(0));

		SideBar bar = regions.findViewById(R.id.regon_sidebar);
		// With n letters over the bar height, letter index 6 spans height × 6 / n to height × 7 /
		// n, so 6.5 slots touches its middle, which the test expects to be "G".
		float g = bar.getHeight() * 6.5f / SideBar.LETTERS.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, g, 0));
		assertEquals("G", ((TextView) regions.findViewById(R.id.regon_dialog)).getText().toString());
		// After the touch on the bar, the located group 1 is no longer expanded.
		assertFalse(list.isGroupExpanded(1));

		list.expandGroup(2);
		// A null convertView makes the adapter build a fresh row for child 1 of group 2.
		ViewGroup row = (ViewGroup) list.getExpandableListAdapter().getChildView(2, 1, true, null, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.chiText1).getVisibility());
		((TextView) row.findViewById(R.id.chiText)).performClick();
		Intent login = shadowOf(regions).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The chosen region goes to login as a serializable extra, and its agent id 4404 is saved
		// to AppPrefs at the same time.
		assertEquals("珠海市", ((Region) login.getSerializableExtra("region")).getTitle());
		assertEquals("4404", AppPrefs.getAgentId());

		// Back on this screen asks for confirmation in a dialog instead of closing straight away.
		regions.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("您真的要退出吗?", ((TextView) exit.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void offlineTheStoredProvincesAreShownAndWithNoneAnErrorIsShown() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the connection can be restored after the first offline check.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		RegionActivity empty = Robolectric.buildActivity(RegionActivity.class).setup().get();
		// Offline with no provinces stored yet, the screen shows its load error view.
		assertEquals(View.VISIBLE, empty.findViewById(R.id.loaderrView).getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		LocationClient.setCity("上海市");
		// One online load stores the provinces, so the offline screen built next has data to show.
		loaded(Robolectric.buildActivity(RegionActivity.class).setup().get());
		shadowOf(cm).setActiveNetworkInfo(null);
		ExpandableListView stored = Robolectric.buildActivity(RegionActivity.class).setup().get().findViewById(R.id.regionList);
		assertEquals(View.VISIBLE, stored.getVisibility());
		// Read straight after building without waiting, so the stored provinces are in place once
		// setup returns.
		assertEquals(3, stored.getExpandableListAdapter().getGroupCount());
	}
}
