/*
 * Walks through the app's start. A first start shows the privacy dialog and then the guide pages,
 * and two refusals restart the app. A later start goes to the main tabs for a paying user and to
 * the region list otherwise. setUp starts StubServer and grants PERMISSIONS, which the personal
 * and region tests reuse. press clicks a dialog button and then idles the main looper, and next
 * advances the main looper in 100 ms steps until the screen has queued an activity, then takes
 * that intent off the queue. The third test also logs in through LoginActivityTest.logIn and
 * toggles the user's isPay flag on the server.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The start: the manifest's launcher, the privacy dialogs, the guide, and the second start that logs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Package-visible so the other screen tests can grant the same four permissions before
	 * building their activities.
	 */
	static final String[] PERMISSIONS = { "android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION", "android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.READ_PHONE_STATE" };

	@Before
	public void setUp() {
		StubServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
	}

	static SplashActivity start() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** Presses a dialog button (its click arrives through the main looper). */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the screen opens by itself within 15 s. */
	static Intent next(android.app.Activity screen) {
		TestServer.idleUntil(() -> {
			// Each check advances the main looper clock by 100 ms so that delayed posts can run;
			// peeking leaves the intent queued for the get below.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(screen).peekNextStartedActivity() != null;
		});
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void firstStartAsksForPrivacyThenShowsTheGuideThenTheRegions() {
		SplashActivity splash = start();
		assertEquals("版本：V2.4.6", ((TextView) splash.findViewById(R.id.versionText)).getText().toString());
		AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("欢迎使用会计继续教育", shadowOf(privacy).getTitle().toString());
		assertTrue(shadowOf(privacy).getMessage().toString().contains("《隐私政策》"));
		// Before the privacy dialog is accepted, the application's services have not been created.
		assertEquals(null, ((ModelApplication) RuntimeEnvironment.getApplication()).appServices);

		press(privacy, DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppConfig.getInstance().isPrivacyAccepted());
		// Accepting records the choice and creates the application's services right away.
		assertNotNull(((ModelApplication) RuntimeEnvironment.getApplication()).appServices);
		Intent guide = next(splash);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// The guide receives the RegionActivity class as a serializable extra naming the screen it
		// opens when done.
		assertEquals(RegionActivity.class, guide.getSerializableExtra("goto_activity"));
		assertTrue(splash.isFinishing());

		GuideActivity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		ViewPager pager = guideScreen.findViewById(R.id.guide_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps to the last of the four pages without smooth scrolling.
		pager.setCurrentItem(3, false);
		for (int i = 0; i < pager.getChildCount(); i++) {
			((ViewGroup) pager.getChildAt(i)).getChildAt(0).performClick();
		}
		assertEquals(RegionActivity.class.getName(), next(guideScreen).getComponent().getClassName());
		// Finishing the guide clears the flag, so later starts skip it.
		assertFalse(AppConfig.getInstance().isGuideRequired());
	}

	@Test
	public void refusingTwiceRestartsTheApp() {
		SplashActivity splash = start();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		AlertDialog tourist = ShadowAlertDialog.getLatestAlertDialog();
		// The first refusal brings a second dialog warning that the app will exit if the user
		// still does not agree.
		assertTrue(shadowOf(tourist).getMessage().toString().contains("若不同意，应用将退出"));
		press(tourist, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("您未同意隐私政策，应用即将重新启动", ShadowToast.getTextOfLatestToast());
		assertFalse(AppConfig.getInstance().isPrivacyAccepted());
		// After the second refusal, the splash screen starts itself again and finishes, and the
		// privacy flag stays false.
		Intent restart = next(splash);
		assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aSecondStartLogsInByItselfWhenPaidAndGoesToTheRegionsWhenNot() {
		SplashActivity first = start();
		// Accepting here stores the privacy choice so that the later starts in this test do not
		// ask again.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		next(first);
		AppConfig.getInstance().setShowGuide(false);
		RegionActivity regions = Robolectric.buildActivity(RegionActivity.class).setup().get();
		ExpandableListView list = regions.findViewById(R.id.regionList);
		TestServer.idleUntil(() -> list.getExpandableListAdapter() != null);
		// Child 0 of group 0 is the region the later start is expected to carry, "北京市".
		list.expandGroup(0);
		ViewGroup row = (ViewGroup) list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		row.findViewById(R.id.chiText).performClick();
		Intent login = shadowOf(regions).getNextStartedActivity();
		LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// The login form is filled in only after its content views are added, so the test waits
		// for them.
		TestServer.idleUntil(() -> ((ViewGroup) loginScreen.findViewById(R.id.login_content)).getChildCount() > 0);
		// The finally block puts isPay back to "0" so later tests, and the last assertion here,
		// see an unpaid user.
		StubServer.user("100001").put("isPay", "1");
		try {
			LoginActivityTest.logIn(loginScreen, "zhangsan", "123456");
			assertEquals(TabMainActivity.class.getName(), shadowOf(loginScreen).getNextStartedActivity().getComponent().getClassName());

			// A fresh start after a paid login goes straight to the main tabs with the stored
			// region.
			Intent main = next(start());
			assertEquals(TabMainActivity.class.getName(), main.getComponent().getClassName());
			assertEquals("北京市", ((Region) main.getSerializableExtra("region")).getTitle());
		} finally {
			StubServer.user("100001").put("isPay", "0");
		}
		// Once the user is unpaid again, a fresh start goes back to the region list.
		assertEquals(RegionActivity.class.getName(), next(start()).getComponent().getClassName());
	}
}
