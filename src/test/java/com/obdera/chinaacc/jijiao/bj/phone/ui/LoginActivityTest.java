/*
 * Drives LoginActivity under Robolectric against StubServer, opened as a Beijing region's login
 * screen. Each test starts from a running stub server, an upgraded database and agent 1101,
 * matching the region's id. open() builds the screen and waits until the login-type field rows
 * exist. field() reaches a row's input. logIn() fills the first two rows, presses Login and waits
 * for whichever outcome arrives. Stub user records are changed for a test and put back in finally,
 * so later tests see them unchanged.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.ProfileField;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.service.LocalDataStore;
import com.obdera.chinaacc.jijiao.bj.phone.view.DeleteConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Logging in, started as RegionActivity starts it: the region's login types from GetLoginType, then its login address. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Runs before each test. The agent id 1101 equals the id beijing() gives, so the agent the
	 * screen works with and the region it was started with agree.
	 */
	@Before
	public void setUp() {
		StubServer.start();
		new DatabaseUpgrader(RuntimeEnvironment.getApplication()).run();
		AppPrefs.setAgentId("1101");
	}

	/**
	 * Package-visible so OldScreensTest can take the same region id from here.
	 */
	static Region beijing() {
		Region region = new Region();
		region.setId("1101");
		region.setTitle("北京市");
		region.setIsFree("1");
		region.setAreaId("11");
		region.setIsExam("1");
		region.setIsSimulation("1");
		return region;
	}

	/** The login screen once its login types have arrived. */
	static LoginActivity open() {
		// setup() carries the activity through create, start and resume. The login types arrive
		// later, so open() waits until login_content has children.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("region", beijing())).setup().get();
		LinearLayout fields = login.findViewById(R.id.login_content);
		TestServer.idleUntil(() -> fields.getChildCount() > 0);
		return login;
	}

	static EditText field(Activity login, int i) {
		// Each login type field is a row under login_content whose input has the id field0. Index
		// 0 is the name field and index 1 is the password field.
		return ((LinearLayout) login.findViewById(R.id.login_content)).getChildAt(i).findViewById(R.id.field0);
	}

	/** Types the fields, presses Login and waits for its answer (a toast or the next screen). */
	static void logIn(Activity login, String name, String password) {
		field(login, 0).setText(name);
		field(login, 1).setText(password);
		// Without this reset, a toast left by an earlier logIn would end the wait below at once.
		ShadowToast.reset();
		login.findViewById(R.id.loginButton).performClick();
		// The three ways a login ends: a toast (refused), a started screen (logged in), or the
		// account chooser (several member accounts).
		TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null
				|| ShadowDialog.getLatestDialog() instanceof com.obdera.chinaacc.jijiao.bj.phone.view.AccountChooseDialog);
	}

	@Test
	public void loginTypesAreTabsAndEachAnswerCodeHasItsMessage() {
		LoginActivity login = open();
		LinearLayout tabs = login.findViewById(R.id.select_content);
		// One tab per login type returned for the region.
		assertEquals(2, tabs.getChildCount());
		assertEquals("用户名登录", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("用户名", field(login, 0).getHint().toString());
		assertEquals("请使用报名时的用户名和密码登录", ((TextView) login.findViewById(R.id.desText)).getText().toString());

		// Three attempts on the name tab each give their own toast: a blank password, a wrong
		// password, and a right password for an account without courses.
		logIn(login, "zhangsan", "");
		assertEquals("您输入的信息有误,请重新输入", ShadowToast.getTextOfLatestToast());
		logIn(login, "zhangsan", "wrong");
		assertEquals("用户名或密码输入错误", ShadowToast.getTextOfLatestToast());
		logIn(login, "zhangsan", "123456");
		assertEquals("未开通课程", ShadowToast.getTextOfLatestToast());

		tabs.getChildAt(1).performClick();
		assertEquals("会员号", field(login, 0).getHint().toString());
		// Setting isPay to 1 makes member 100001 able to log in. The finally block sets it back to
		// 0 even if logIn fails.
		StubServer.user("100001").put("isPay", "1");
		try {
			logIn(login, "M100001", "123456");
		} finally {
			StubServer.user("100001").put("isPay", "0");
		}
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("北京市", ((Region) next.getSerializableExtra("region")).getTitle());
		assertEquals("100001", AppPrefs.getUid());
		assertEquals("M100001", AppPrefs.getName());
		assertEquals("2", AppConfig.getInstance().getSubjectIdForAgent("1101"));
		assertTrue(AppConfig.getInstance().isAutoLoginEnabled());

		// The password row (index 1) of the fields stored for subject 2 and agent 1101 does not
		// hold the typed text. Reopening the screen still shows 123456, so the stored form is
		// turned back into the password when the screen fills the fields.
		ProfileField stored = LocalDataStore.getLoginTypeFields("2", "1101").get(1);
		assertNotEquals("123456", stored.getValue());
		LoginActivity again = open();
		// Selecting the tab with view id 1 makes the new screen fill that type's fields from
		// storage.
		again.findViewById(R.id.select_content).findViewById(1).performClick();
		assertEquals("M100001", field(again, 0).getText().toString());
		assertEquals("123456", field(again, 1).getText().toString());
	}

	@Test
	public void severalMemberAccountsAreChosenInADialog() {
		// Set before the screen opens, so login as wangwu finds member 100004 paid and offers a
		// choice of two accounts.
		StubServer.user("100004").put("isPay", "1");
		LoginActivity login = open();
		try {
			logIn(login, "wangwu", "654321");
			ListView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.account_list);
			// The ListView creates no rows until told to, and getChildAt needs them.
			shadowOf(accounts).populateItems();
			assertEquals(2, accounts.getCount());
			assertEquals("M100004", ((TextView) accounts.getChildAt(1).findViewById(R.id.titleTextView)).getText().toString());
			shadowOf(accounts).performItemClick(1);
			TestServer.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		} finally {
			StubServer.user("100004").put("isPay", "0");
		}
		assertEquals(TabMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("100004", AppPrefs.getUid());
		// The uid is the chosen account's, while the stored user id remains the typed name.
		assertEquals("wangwu", AppConfig.getInstance().getUserId());
	}

	@Test
	public void trialConsultAndTheAgreementsOpenTheirScreensAndNoNetworkRefusesTheLogin() {
		LoginActivity login = open();
		login.findViewById(R.id.audition).performClick();
		Intent trial = shadowOf(login).getNextStartedActivity();
		assertEquals(CourseFreeActivity.class.getName(), trial.getComponent().getClassName());
		assertEquals("1101", ((Region) trial.getSerializableExtra("region")).getId());
		login.findViewById(R.id.proText).performClick();
		assertEquals(ProtocolActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.privacyText).performClick();
		assertEquals(PrivacyPolicyWebViewActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		login.findViewById(R.id.consult).performClick();
		DeleteConfirmDialog call = (DeleteConfirmDialog) ShadowDialog.getLatestDialog();
		assertEquals("拨打010-12345678咨询", call.getConfirmView().messageView.getText().toString());
		// On this dialog the cancel view is the one that dials: its click starts ACTION_DIAL with
		// the number from the message.
		call.getConfirmView().cancelView.performClick();
		Intent dial = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-12345678", dial.getDataString());

		// With no active network, the login is refused with a toast.
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		logIn(login, "zhangsan", "123456");
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
	}
}
