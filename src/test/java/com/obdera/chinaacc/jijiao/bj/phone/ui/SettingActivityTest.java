/*
 * Checks that the settings screen writes its choices to AppConfig, DownloadConfig and Logger and
 * acts on its rows. The tests cover the two wifi switches, the play and download modes, debug mode
 * and log sending, the download path chooser, deleting downloads, deleting all app data behind the
 * storage permission, and the privacy row. Before each test external storage is reported as
 * mounted and a fresh SettingActivity is built through setup and kept in screen. text reads a
 * TextView by id, and confirm presses the ok view of the latest dialog, so it must follow the
 * click that opened that dialog.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.frame.db.DBHelper;
import com.obdera.frame.log.Logger;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private SettingActivity screen;

	@Before
	public void open() {
		// Set before the activity is built, so the screen is created with storage already reported
		// as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	@Test
	public void wifiSwitchesModesAndDebugModeAreStored() {
		((CheckBox) screen.findViewById(R.id.down_wifi)).setChecked(false);
		((CheckBox) screen.findViewById(R.id.play_wifi)).setChecked(false);
		// Unchecking the two boxes takes effect at once, turning off download-only-on-wifi and
		// play-only-on-wifi.
		assertFalse(DownloadConfig.isDownloadOnlyWifi());
		assertFalse(AppConfig.getInstance().isPlayOnlyWifi());

		screen.findViewById(R.id.play_mode).performClick();
		// Item 1 of each mode list becomes mode 1 in AppConfig, and both name labels then show
		// "音频".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		screen.findViewById(R.id.down_mode).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(1, AppConfig.getInstance().getPlayMode());
		assertEquals(1, AppConfig.getInstance().getDownloadMode());
		assertEquals("音频", text(R.id.play_mode_name));
		assertEquals("音频", text(R.id.download_mode_name));

		((CheckBox) screen.findViewById(R.id.debug_mode_open)).setChecked(true);
		// Turning debug on sets both AppConfig's flag and Logger.debug, and relabels the row so
		// that clicking it sends the log.
		assertTrue(AppConfig.getInstance().isDebugMode() && Logger.debug);
		assertEquals("点击发送日志", text(R.id.debug_text));
		screen.findViewById(R.id.debug_mode).performClick();
		// With debug on, the row starts a chooser intent for sending the log.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
		((CheckBox) screen.findViewById(R.id.debug_mode_open)).setChecked(false);
		// Turning it off clears Logger.debug and restores the "调试模式" label.
		assertFalse(Logger.debug);
		assertEquals("调试模式", text(R.id.debug_text));
	}

	@Test
	public void aChosenStorageBecomesTheDownloadPath() {
		screen.findViewById(R.id.rl_path).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The label of the first storage entry is read before it is clicked, to build the expected
		// path from it.
		String storage = shadowOf(chooser).getItems()[0].toString();
		shadowOf(chooser).clickOnItem(0);
		// Expected path: the chosen storage, the separator, then "jijiao/download"; it must be
		// stored, shown on screen and created as a directory.
		String path = storage + File.separator + "jijiao/download";
		assertEquals(path, DownloadConfig.getDownloadPath());
		assertEquals(path, text(R.id.sdcard_path));
		assertTrue(new File(path).isDirectory());
	}

	@Test
	public void deletingDownloadsRemovesTheFilesAndTheirStatus() throws Exception {
		// A file under jijiao/download/1 together with a COURSE_DOWNLOAD row for cwId 1 gives the
		// delete action both a file and a status row to remove.
		File video = new File(Environment.getExternalStorageDirectory(), "jijiao/download/1/video.mp4");
		video.getParentFile().mkdirs();
		video.createNewFile();
		ContentValues row = new ContentValues();
		row.put("cwId", "1");
		row.put("isdownload", 1);
		DBHelper.getInstance().insert("COURSE_DOWNLOAD", null, row);

		screen.findViewById(R.id.down_delete).performClick();
		confirm();
		assertFalse(video.exists());
		// Both the file and every COURSE_DOWNLOAD row must be gone after the confirmation.
		assertEquals(0, DBHelper.getInstance().rawQuery("select * from COURSE_DOWNLOAD", null).getCount());
	}

	@Test
	public void deletingAllDataNeedsStoragePermissionThenRemovesTheAppData() {
		screen.findViewById(R.id.delete_mode).performClick();
		// Without storage permission, pressing the alert's negative button leads to the permission
		// toast, and the data directory stays.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("需要存储权限才能继续，请允许读写存储", ShadowToast.getTextOfLatestToast());
		File data = new File(screen.getApplicationInfo().dataDir);
		assertTrue(data.exists());

		// Once both storage permissions are granted, the same row's dialog is confirmed through
		// its ok view, and the app's data directory is removed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen.findViewById(R.id.delete_mode).performClick();
		confirm();
		assertFalse(data.exists());
	}

	@Test
	public void thePrivacyRowOpensThePrivacyPage() {
		screen.findViewById(R.id.privacy_policy_zone).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(PrivacyPolicyWebViewActivity.class.getName(), intent.getComponent().getClassName());
		// The privacy row passes the privacy address in the "url" extra of the intent for
		// PrivacyPolicyWebViewActivity.
		assertEquals("http://m.example/privacy.html", intent.getStringExtra("url"));
	}
}
