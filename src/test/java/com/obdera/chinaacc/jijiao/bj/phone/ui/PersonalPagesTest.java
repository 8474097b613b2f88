/*
 * Exercises the screens reached from the personal page. Personal info and training instructions
 * are each fetched, stored in LocalDataStore and shown again from storage once offline, with an
 * error view when there is nothing to show. The other tests cover sending feedback and its length
 * check, the about screen's version and logo taps, and the protocol, privacy and H5 web pages.
 * Every test logs in first. start builds an activity through setup, so creation through resume has
 * run before it returns. offline clears the active network info in the shadow ConnectivityManager,
 * so activities built afterwards take their offline path, and loaded reads the last URL a WebView
 * was given.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.service.LocalDataStore;
import com.obdera.classroom.cdelplayer.PlayerSettings;
import com.obdera.classroom.cwarepackage.download.DownloadSettings;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonalPagesTest {

	@Before
	public void logIn() {
		TestServer.logIn();
	}

	static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/**
	 * Returns the URL last passed to loadUrl on the WebView with that id, or null until one has
	 * been loaded.
	 */
	static String loaded(Activity activity, int webViewId) {
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
	}

	@Test
	public void personalInfoIsFetchedStoredAndShownThenShownOfflineFromTheDatabase() {
		LinearLayout items = start(PersonalInfoActivity.class).findViewById(R.id.info_linearlayout);
		// Rows are added only after the info request returns, so the test waits for the first
		// child before counting.
		TestServer.idleUntil(() -> items.getChildCount() > 0);
		assertEquals(4, items.getChildCount());
		assertEquals("姓名：", ((TextView) items.getChildAt(0).findViewById(R.id.info_type)).getText().toString());
		assertEquals("张三", ((TextView) items.getChildAt(0).findViewById(R.id.info_value)).getText().toString());
		// Four entries stored locally match the four rows shown, and they are what the offline run
		// below displays.
		assertEquals(4, LocalDataStore.getUserDates().size());

		offline();
		// Built after going offline, this screen shows its four rows straight from the database
		// with no waiting.
		LinearLayout cached = start(PersonalInfoActivity.class).findViewById(R.id.info_linearlayout);
		assertEquals(4, cached.getChildCount());
	}

	@Test
	public void personalInfoOfAnUnknownUserWithNothingStoredShowsTheErrorView() {
		// A user id the server does not know, with nothing stored for it, leaves neither source
		// and ends on the error view.
		AppPrefs.setUid("999999");
		View error = start(PersonalInfoActivity.class).findViewById(R.id.personal_loading_error);
		TestServer.idleUntil(() -> error.getVisibility() == View.VISIBLE);
	}

	@Test
	public void trainingInstructionsAreFetchedStoredAndShownThenShownOfflineFromTheDatabase() {
		Activity screen = start(InstrutionActivity.class);
		WebView content = screen.findViewById(R.id.content);
		// The instructions arrive as HTML through loadDataWithBaseURL, which stays null until the
		// response has been handled.
		TestServer.idleUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("培训说明"));
		// Stored under key "11"; the offline screen below must show the same stored text.
		assertTrue(LocalDataStore.getInstruction("11").contains("90学分"));

		offline();
		WebView cached = start(InstrutionActivity.class).findViewById(R.id.content);
		assertTrue(shadowOf(cached).getLastLoadDataWithBaseURL().data.contains("90学分"));
	}

	@Test
	public void trainingInstructionsOfAnAreaWithoutAnyShowTheErrorMessage() {
		// Area 99 has no instructions on the server, so the screen switches to its load error
		// view.
		AppPrefs.setAreaId("99");
		Activity screen = start(InstrutionActivity.class);
		View error = screen.findViewById(R.id.loaderrView);
		TestServer.idleUntil(() -> error.getVisibility() == View.VISIBLE);
	}

	/**
	 * Fills in a phone number containing spaces and the given content, then presses send; it
	 * returns without waiting for any reply.
	 */
	private static FeedBackActivity feedback(String content) {
		FeedBackActivity screen = start(FeedBackActivity.class);
		((EditText) screen.findViewById(R.id.phone)).setText("138 0000 0000");
		((EditText) screen.findViewById(R.id.content)).setText(content);
		screen.findViewById(R.id.actionButton).performClick();
		return screen;
	}

	@Test
	public void feedbackIsSentAndThanked() {
		FeedBackActivity screen = feedback("课程视频 很清晰，希望增加更多案例");
		TestServer.idleUntil(screen::isFinishing);
		Map<String, String> sent = StubServer.uploaded("feedback").get(0);
		// Spaces are stripped before upload: "课程视频 很清晰，希望增加更多案例" is sent as "课程视频很清晰，希望增加更多案例" and
		// the phone "138 0000 0000" as "13800000000".
		assertEquals("课程视频很清晰，希望增加更多案例", sent.get("content"));
		assertEquals("13800000000", sent.get("phone"));
		// The thanks toast uses a custom view, so its text is read from the smile_message view
		// rather than the toast's plain text.
		TextView thanks = ShadowToast.getLatestToast().getView().findViewById(R.id.smile_message);
		assertEquals("感谢你提出宝贵意见", thanks.getText().toString());
	}

	@Test
	public void tooShortFeedbackIsRefused() {
		// The upload count is taken first so the test can show that no new feedback was sent.
		int sent = StubServer.uploaded("feedback").size();
		// "太 短了" is four characters with its space and three without, below the minimum of six
		// either way, so it is refused and the screen stays open.
		FeedBackActivity screen = feedback("太 短了");
		assertEquals("内容字数不能小于6个", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertEquals(sent, StubServer.uploaded("feedback").size());
	}

	@Test
	public void aboutShowsTheVersionAndSixTapsOnTheLogoUnlockTheHiddenFeatures() {
		Activity screen = start(AboutActivity.class);
		assertEquals("V2.4.6", ((TextView) screen.findViewById(R.id.versionCode)).getText().toString());
		View logo = screen.findViewById(R.id.logo);
		// Two seconds of main-looper time pass before the taps; the six clicks then follow without
		// advancing the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (int i = 0; i < 5; i++) {
			logo.performClick();
		}
		// After five taps both features are still locked; only the sixth unlocks the player and
		// the download settings together.
		assertTrue(PlayerSettings.isHiddenFeatureLocked());
		logo.performClick();
		assertEquals("已开启隐藏功能", ShadowToast.getTextOfLatestToast());
		assertFalse(PlayerSettings.isHiddenFeatureLocked());
		assertFalse(DownloadSettings.isHiddenFeatureLocked());
	}

	@Test
	public void protocolAndPrivacyPagesLoadTheirAddresses() {
		// The protocol screen loads its page directly, so no waiting is needed.
		assertEquals("http://m.example/service.html", loaded(start(ProtocolActivity.class), R.id.protocal_web));

		Activity login = start(AboutActivity.class);
		PrivacyPolicyWebViewActivity.start2(login, "http://m.example/privacy.html");
		Intent intent = shadowOf(login).getNextStartedActivity();
		// The intent start2 queued is used to build the privacy screen, so the URL checked is the
		// one the intent carried.
		Activity privacy = Robolectric.buildActivity(PrivacyPolicyWebViewActivity.class, intent).setup().get();
		assertEquals("http://m.example/privacy.html", loaded(privacy, R.id.webview));

		// A string that is not a URL is refused with a toast instead of starting the page.
		PrivacyPolicyWebViewActivity.start2(login, "not a url");
		assertEquals("链接地址无效", ShadowToast.getTextOfLatestToast());

		Activity detail = start(PrivacyPolicyH5DetailActivity.class);
		// The detail page gets its address from the server, so the load is awaited.
		TestServer.idleUntil(() -> loaded(detail, R.id.web_view) != null);
		assertEquals("http://m.example/privacy.html", loaded(detail, R.id.web_view));
	}

	@Test
	public void thePrivacyPageFallsBackToTheBundledCopyWhenTheServerIsUnreachable() {
		// With the server stopped, the detail page falls back to the bundled asset; the finally
		// block restarts the server so later tests find it running.
		StubServer.stop();
		try {
			Activity detail = start(PrivacyPolicyH5DetailActivity.class);
			TestServer.idleUntil(() -> loaded(detail, R.id.web_view) != null);
			assertEquals("file:///android_asset/privacy_local.htm", loaded(detail, R.id.web_view));
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void theH5PageLoadsItsAddressAndHandsPaymentLinksToOtherApps() {
		Activity about = start(AboutActivity.class);
		// Launches with a title and an address; the intent it queues is used to build the H5
		// screen below.
		JiJiaoH5Activity.launch(about, "缴费", "http://m.example/service.html");
		Activity h5 = Robolectric.buildActivity(JiJiaoH5Activity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		WebView web = h5.findViewById(R.id.ji_jiao_web);
		assertEquals("http://m.example/service.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("缴费", ((TextView) h5.findViewById(R.id.titlebarTextView)).getText().toString());

		String pay = "weixin://wap/pay?prepayid=1";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay));
		assertEquals(pay, shadowOf(h5).getNextStartedActivity().getDataString());
		// An ordinary http link returns false, so the WebView loads it itself.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.example/privacy.html"));

		// With checkActivities on, Robolectric fails to start intents that no activity can
		// resolve, so the same pay link now ends in the toast about WeChat.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pay));
		assertEquals("未能打开微信，请确认已安装微信", ShadowToast.getTextOfLatestToast());
	}
}
