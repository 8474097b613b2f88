package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older screens on BaseUiActivity, each started with the extras its code reads. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

	@Before
	public void setUp() {
		AppConfig.getInstance().setPrivacyAccepted(true);
		((ModelApplication) RuntimeEnvironment.getApplication()).initServices();
		TestServer.logIn();
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static AlertDialog confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void consultCallsEitherNumberAndOpensTheWebPageWhichLoadsReloadsAndGoesBack() {
		ConsultActivity consult = start(ConsultActivity.class, null);
		consult.findViewById(R.id.phone_layout2).performClick();
		assertEquals("亲，要拨打客服电话吗？", shadowOf(confirm()).getMessage().toString());
		assertEquals("tel:400-000-0000", shadowOf(consult).getNextStartedActivity().getDataString());
		consult.findViewById(R.id.phone_layout1).performClick();
		confirm();
		assertEquals("tel:010-00000000", shadowOf(consult).getNextStartedActivity().getDataString());

		consult.findViewById(R.id.web_layout).performClick();
		Intent open = shadowOf(consult).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
		WebActivity web = start(WebActivity.class, open);
		WebView page = web.findViewById(R.id.webView);
		assertEquals("http://m.example", shadowOf(page).getLastLoadedUrl());
		page.loadUrl("http://m.example/news");
		web.findViewById(R.id.actionButton).performClick();
		assertEquals("http://m.example", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).setCanGoBack(true);
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(web.isFinishing());
		consult.findViewById(R.id.backButton).performClick();
		assertTrue(consult.isFinishing());
	}

	@Test
	public void theWebPageStartedOfflineShowsTheErrorViewUntilAReloadWhenConnected() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		WebActivity web = start(WebActivity.class, null);
		WebView page = web.findViewById(R.id.webView);
		View error = web.findViewById(R.id.loaderrView);
		assertEquals(View.VISIBLE, error.getVisibility());
		error.performClick();
		assertEquals(null, shadowOf(page).getLastLoadedUrl());
		shadowOf(cm).setActiveNetworkInfo(online);
		web.findViewById(R.id.titlebarTextView).performClick();
		assertEquals("http://m.example", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.GONE, error.getVisibility());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
	}
}
