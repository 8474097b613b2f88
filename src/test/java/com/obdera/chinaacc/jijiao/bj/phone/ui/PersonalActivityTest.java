/*
 * Drives the personal screen under Robolectric against StubServer and a freshly upgraded database,
 * after setUp has logged in, stored one subject ending 30 days ahead and made it the current
 * subject. The main test reads the header texts and waits for the unread red point. It then clicks
 * each row and checks the activity that row starts, goes through both outcomes of the update
 * check, and confirms logging out. The other two tests cover a cancelled gallery pick and an
 * update click with no active network. The opened helper takes each started intent off the queue,
 * so every call sees only what its own click launched.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.jpush.MsgActivity;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.util.ClickThrottle;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.chinaacc.jijiao.bj.phone.view.DeleteConfirmDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.RedPointImageView;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/** The personal page, the last tab after a login: name, days left, version, offline messages, its rows and logging out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		StubServer.start();
		// The database is upgraded before CourseDao saves the subject below, and before the
		// activity reads it.
		new DatabaseUpgrader(context).run();
		TestServer.logIn();
		AppPrefs.setName("M100001");
		AppConfig.getInstance().setLogin(true);
		StudyRecord subject = new StudyRecord();
		subject.setStudyId("2001");
		subject.setStudyName("2024年度会计人员继续教育");
		// The end date is now plus 30 × 86,400,000 ms = 2,592,000,000 ms, which is beyond int
		// range, so the 30L literal keeps the product in long arithmetic; the main test expects it
		// shown as "30 天".
		subject.setEndDate(DateUtils.formatDate(new Date(System.currentTimeMillis() + 30L * 86400000), "yyyy/MM/dd"));
		// Saved under user id 100001, then made the current subject by its id 2001 on the next
		// line.
		CourseDao.saveSubject("100001", subject);
		AppPrefs.setSubjectId("2001");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivityTest.PERMISSIONS);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
		// Cleared here and again before the second update click, so the timing of earlier clicks
		// does not carry over into the next one.
		ClickThrottle.lastCheckTime = 0;
	}

	/**
	 * Clicks the row and returns the class name of the activity it started; getNextStartedActivity
	 * removes that intent, so consecutive calls each read their own click's result.
	 */
	static String opened(PersonalActivity personal, int row) {
		personal.findViewById(row).performClick();
		return shadowOf(personal).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsTheUserAndTheUnreadCountItsRowsOpenTheirScreensAndLogoutReturnsToTheRegions() {
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		assertEquals("M100001", ((TextView) personal.findViewById(R.id.user_name_text)).getText().toString());
		assertEquals("30 天", ((TextView) personal.findViewById(R.id.user_course_close)).getText().toString());
		assertEquals("V2.4.6", ((TextView) personal.findViewById(R.id.personal_version)).getText().toString());
		RedPointImageView unread = personal.findViewById(R.id.iv_zxdy);
		// The unread red point appears only after the message count comes back, so the test waits
		// on isPointVisible rather than asserting at once.
		TestServer.idleUntil(unread::isPointVisible);

		assertEquals(PersonalInfoActivity.class.getName(), opened(personal, R.id.personal_user_info));
		assertEquals(FeedBackActivity.class.getName(), opened(personal, R.id.personal_call_back));
		assertEquals(AboutActivity.class.getName(), opened(personal, R.id.personal_about));
		assertEquals(SettingActivity.class.getName(), opened(personal, R.id.personal_setting));
		assertEquals(MsgActivity.class.getName(), opened(personal, R.id.user_msg_btn));
		assertEquals(ChatWebActivity.class.getName(), opened(personal, R.id.user_service_layout));
		personal.findViewById(R.id.user_phone_layout).performClick();
		DeleteConfirmDialog call = (DeleteConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals("拨打010-00000000咨询", call.getConfirmView().messageView.getText().toString());
		personal.findViewById(R.id.personal_update).performClick();
		// The first update check answers with an AlertDialog offering the apk address, which only
		// exists once the request has completed.
		TestServer.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		String apk = "http://download.example/app/jijiao-bj-phone-2.5.0.apk";
		assertEquals("下载地址：" + apk, shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The button's click is delivered through the main looper, so it is idled before reading
		// the started intent.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(apk, shadowOf(personal).getNextStartedActivity().getDataString());
		// Raising the installed versionCode to 47 makes the same check answer with the "already
		// latest" toast instead of the download offer.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 47;
		ClickThrottle.lastCheckTime = 0;
		personal.findViewById(R.id.personal_update).performClick();
		TestServer.idleUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		personal.findViewById(R.id.personal_login_out).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您真的要退出吗?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		// Confirming the logout must start RegionActivity, turn off auto-login and leave the push
		// alias empty.
		confirm.findViewById(R.id.ok).performClick();
		Intent region = shadowOf(personal).getNextStartedActivity();
		assertEquals(RegionActivity.class.getName(), region.getComponent().getClassName());
		assertFalse(AppConfig.getInstance().isAutoLoginEnabled());
		assertEquals("", JPushInterface.getAlias());
	}

	@Test
	public void aCancelledPhotoPickKeepsTheAvatar() {
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		int circle = personal.findViewById(R.id.user_circle).getVisibility();
		personal.openGallery();
		// Cleared so that a toast from creating the activity cannot satisfy the null check below.
		ShadowToast.reset();
		// Delivers RESULT_CANCELED with no data for the gallery intent that openGallery started;
		// no toast may follow and the avatar circle keeps its earlier visibility.
		shadowOf(personal).receiveResult(shadowOf(personal).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(circle, personal.findViewById(R.id.user_circle).getVisibility());
	}

	@Test
	public void withoutNetworkTheUpdateIsNotChecked() {
		// The network is cleared before the activity is built, so the update click sees no
		// connection and only shows the toast.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		ShadowToast.reset();
		personal.findViewById(R.id.personal_update).performClick();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
	}
}
