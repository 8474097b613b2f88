package com.obdera.chinaacc.jijiao.bj.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start command (not part of the test suite): runs the stand-in server and the manifest's launcher activity under
 * Robolectric, follows the screens the app opens by itself until one waits for the user, prints that screen's activity and
 * visible texts (its dialog's included) and writes a PNG of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		while (intent != null) {
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
			intent = settle(screen);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
		List<String> texts = new ArrayList<String>();
		texts(screen.getWindow().getDecorView(), texts);
		if (dialogView != null) {
			texts(dialogView, texts);
		}
		System.out.println("Screen: " + screen.getClass().getName() + (dialogView != null ? " (with a dialog)" : ""));
		for (String text : texts) {
			System.out.println("  " + text);
		}
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture(screen.getWindow().getDecorView(), dialogView).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	/** Lets the screen work (its requests answer within seconds); the activity it opens by itself, or null when it waits. */
	private static Intent settle(Activity screen) {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}

	private static void texts(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The screen, with its dialog (if any) drawn centred over it on a dimmed background. */
	private static Bitmap picture(View screen, View dialog) {
		int w = 720;
		int h = 1280;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		layout(screen, w, h);
		screen.draw(canvas);
		if (dialog != null) {
			canvas.drawColor(Color.argb(128, 0, 0, 0));
			layout(dialog, w * 9 / 10, h);
			canvas.save();
			canvas.translate(w / 20, (h - dialog.getHeight()) / 2);
			dialog.draw(canvas);
			canvas.restore();
		}
		return bitmap;
	}

	private static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, width, Math.min(height, view.getMeasuredHeight() == 0 ? height : view.getMeasuredHeight()));
	}
}
