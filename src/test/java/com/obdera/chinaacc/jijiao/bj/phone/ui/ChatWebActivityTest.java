/*
 * Opens ChatWebActivity with the needed permissions and drives its "app" JavaScript interface as
 * the chat page would: recording voice, picking an image and opening the big-image viewer. open
 * sets mono recording, grants permissions, builds the activity and keeps its WebView and
 * interface. Outcomes are read from the WebView's last loaded URL, StubServer's "voice" uploads,
 * files on disk, toasts and started activities.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.TestServer;
import com.obdera.chinaacc.jijiao.bj.phone.audio.VoiceRecorderHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatWebActivityTest {

	private ChatWebActivity screen;
	private WebView web;
	/**
	 * The object the page reaches as "app"; tests call it directly instead of through script.
	 */
	private ChatWebActivity.JavascriptInterface app;

	@Before
	public void open() {
		TestServer.logIn();
		// Robolectric's minimum buffer fits mono frames only.
		ChatWebActivity.channelConfig = AudioFormat.CHANNEL_IN_MONO;
		// With all four granted the screen opens without asking; the denial test revokes one of
		// them.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		screen = Robolectric.buildActivity(ChatWebActivity.class).setup().get();
		web = screen.findViewById(R.id.chat_web);
		app = (ChatWebActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("app");
	}

	/**
	 * Waits until the last call into the page is to function, and returns the whole URL so the
	 * arguments can be checked.
	 */
	private String awaitPageCall(String function) {
		TestServer.idleUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:" + function));
		return shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * chatMsgController is private, so it is read by reflection to reach the recorder's file and
	 * state.
	 */
	private VoiceRecorderHelper recorder() throws Exception {
		Field field = ChatWebActivity.class.getDeclaredField("chatMsgController");
		field.setAccessible(true);
		return (VoiceRecorderHelper) field.get(screen);
	}

	@Test
	public void theChatPageLoadsWithTheUser() {
		// The chat URL carries the logged-in uid, 100001.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://m.example/chat?from=jxjy&uid=100001&"));
	}

	@Test
	public void withoutThePhoneStatePermissionTheChatCloses() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		Activity denied = Robolectric.buildActivity(ChatWebActivity.class).setup().get();
		// Declining the permission dialog shows the toast and finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未获得读取手机状态权限，无法使用在线咨询", ShadowToast.getTextOfLatestToast());
		assertTrue(denied.isFinishing());
	}

	@Test
	public void aRecordingIsUploadedAndThePageIsTold() throws Exception {
		// Counting first means only this test's upload is read, at index before.
		int before = StubServer.uploaded("voice").size();
		app.startRecord();
		assertEquals("javascript:startRecordTiming(true)", shadowOf(web).getLastLoadedUrl());
		File recording = new File(recorder().getFilePath());
		// Puts three bytes in the recording file so there is a body to upload.
		new FileOutputStream(recording).write(new byte[] { 1, 2, 3 });
		// The duration "3" is sent as the upload's duration field; after the upload the page gets
		// appSendMsg with a voice message and the file is deleted.
		app.stopRecord("3");
		String call = awaitPageCall("appSendMsg");
		assertTrue(call.contains("voice"));
		assertEquals("3", StubServer.uploaded("voice").get(before).get("duration"));
		assertFalse(recording.exists());
	}

	@Test
	public void aOneSecondRecordingIsDroppedUnsent() throws Exception {
		int before = StubServer.uploaded("voice").size();
		app.startRecord();
		// A duration of "1" stops recording, deletes the file and uploads nothing.
		app.stopRecord("1");
		assertFalse(recorder().isRecording());
		assertFalse(new File(recorder().getFilePath()).exists());
		assertEquals(before, StubServer.uploaded("voice").size());
	}

	@Test
	public void aPickedImageIsUploadedAndABigImageOpensTheViewer() throws Exception {
		app.openImg();
		shadowOf(Looper.getMainLooper()).idle();
		// The select button in the dialog opened by openImg starts the picker; its result is
		// delivered below as a file URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.select).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		File image = new File(screen.getCacheDir(), "photo.jpg");
		new FileOutputStream(image).write(new byte[] { 9, 9 });
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertTrue(awaitPageCall("appSendMsg").contains("img"));

		// bigImg starts ChatImageActivity, whose WebView loads the given URL.
		app.bigImg("http://upload.example/media/1.jpg");
		Intent big = shadowOf(screen).getNextStartedActivity();
		Activity viewer = Robolectric.buildActivity(ChatImageActivity.class, big).setup().get();
		assertEquals("http://upload.example/media/1.jpg", shadowOf((WebView) viewer.findViewById(R.id.imag)).getLastLoadedUrl());
	}
}
