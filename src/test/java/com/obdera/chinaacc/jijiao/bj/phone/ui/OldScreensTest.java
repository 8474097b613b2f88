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
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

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

	/** Taps the folder row of path in PathActivity's list. */
	static void tapFolder(PathActivity screen, String path) {
		ListView list = screen.findViewById(R.id.folder_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (path.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("info"))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row for " + path);
	}

	@Test
	public void pathChooserOpensFoldersChecksTheChoiceAndSavesIt() throws Exception {
		File dir = Files.createTempDirectory("lessons").toFile();
		PathActivity chooser = start(PathActivity.class, new Intent().putExtra("actionType", "download"));
		chooser.findViewById(R.id.actionButton).performClick();
		assertEquals("请选择路径", ShadowToast.getTextOfLatestToast());
		tapFolder(chooser, dir.getParent());
		tapFolder(chooser, dir.getPath());
		assertEquals("当前路径：" + dir.getPath(), ((TextView) chooser.findViewById(R.id.path_text)).getText().toString());
		chooser.findViewById(R.id.actionButton).performClick();
		assertEquals(dir.getPath(), DownloadConfig.getDownloadPath());
		assertTrue(chooser.isFinishing());

		PathActivity importer = start(PathActivity.class, new Intent().putExtra("actionType", "import"));
		tapFolder(importer, dir.getParent());
		tapFolder(importer, dir.getPath());
		assertTrue(dir.delete());
		importer.findViewById(R.id.actionButton).performClick();
		assertEquals("该路径不可用，请重新选择", ShadowToast.getTextOfLatestToast());
		tapFolder(importer, dir.getParent());
		importer.findViewById(R.id.actionButton).performClick();
		assertEquals(1, shadowOf(importer).getResultCode());
	}
}
