/*
 * Opens TabMainActivity for a logged-in user with the Beijing region and checks tab switching by
 * click and by key, the scan that finds finished downloads on external storage, and the exit
 * prompt on back. Before the screen is built, the test starts the stub server, upgrades the
 * database, logs in and fixes the uid. It also writes one complete and one partial lesson file,
 * because the scan runs when the activity starts.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil;
import com.obdera.frame.core.FrameSession;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * The main tabs, opened after a login with the region: switching tabs, back, and finished downloads found again on storage
 * (an unfinished one is not).
 * (Robolectric does not run a TabActivity's embedded activities; the tab screens have their own tests.)
 */
@RunWith(RobolectricTestRunner.class)
public class TabMainActivityTest {

	@Test
	public void tabsSwitchBackAsksBeforeExitAndDownloadedLessonsAreRecovered() throws Exception {
		// The stub server must run before the login and the upgrade, since both may reach it.
		StubServer.start();
		new DatabaseUpgrader(RuntimeEnvironment.getApplication()).run();
		TestServer.logIn();
		FrameSession.setUid("100001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Downloads sit under download/<cwId>/<videoId>/, so this file marks lesson 310101 of
		// jx-3101 as finished.
		File lesson = new File(Environment.getExternalStorageDirectory(), "jijiao/download/jx-3101/310101/videofile.mp4");
		lesson.getParentFile().mkdirs();
		Files.write(lesson.toPath(), new byte[] { 1, 2, 3 });
		File unfinished = new File(lesson.getParentFile().getParentFile(), "310102/videofile.dat");
		unfinished.getParentFile().mkdirs();
		Files.write(unfinished.toPath(), new byte[] { 1 });

		TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class,
				new Intent().putExtra("region", LoginActivityTest.beijing())).setup().get();
		TabHost tabs = main.getTabHost();
		// The course tab is current as soon as setup() returns.
		assertEquals("课程", tabs.getCurrentTabTag());
		main.findViewById(R.id.tab4).performClick();
		assertEquals("我的", tabs.getCurrentTabTag());
		// The selected tab's label gets 0xff008ee8 and the others 0xff4a4a4a.
		assertEquals(0xff008ee8, ((TextView) main.findViewById(R.id.tab4)).getCurrentTextColor());
		assertEquals(0xff4a4a4a, ((TextView) main.findViewById(R.id.tab1)).getCurrentTextColor());
		main.findViewById(R.id.tab3).performClick();
		assertEquals("记录", tabs.getCurrentTabTag());
		View tab4 = main.findViewById(R.id.tab4);
		// Focus plus a DPAD_CENTER down/up pair checks that a key press on a label switches tabs,
		// here from 记录 back to 我的.
		tab4.setFocusableInTouchMode(true);
		tab4.requestFocus();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals("我的", tabs.getCurrentTabTag());

		// The download scan ends asynchronously, so the test idles until status 1 appears rather
		// than asserting at once.
		TestServer.idleUntil(() -> CourseStatusUtil.getStatus("jx-3101", "310101") == 1);
		// The stored local path is the lesson's folder, not the video file.
		assertEquals(lesson.getParent(), CourseStatusUtil.getLocalPath("jx-3101", "310101"));
		assertEquals(-1, CourseStatusUtil.getStatus("jx-3101", "310102"));

		// Back on the main tabs opens a confirm dialog instead of finishing the activity at once.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("您真的要退出吗?", ((TextView) exit.findViewById(R.id.message)).getText().toString());
	}
}
