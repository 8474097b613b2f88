package com.obdera.baseplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.frame.util.NetUtil;

/**
 * Stand-in for the player library's screen frame. onCreate lays the screen out (setPlayerLayout,
 * initViews), reads its data (initData) and builds its player (initPlayer); then it wires the
 * buttons, the seek bar, the surface and the touch gestures to the hooks the screen overrides:
 * a horizontal drag seeks, a vertical drag changes the brightness (left half) or the volume
 * (right half), a tap shows or hides the tools. onStart/onStop resume/pause the player, and a
 * change of the network resumes or pauses an online player.
 */
public abstract class BasePlayerActivity extends Activity implements SurfaceHolder.Callback,
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/** Where a finished gesture went. */
	public enum Direction {
		LEFT, RIGHT, UP, DOWN
	}

	/** Told of the surface: -3 created, -2 destroyed. */
	public interface StatusListener {
		void onStatusChanged(int status);
	}

	protected Activity context;
	protected boolean videoMode = true;
	protected Object basePlayer;
	protected StatusListener statusListener;
	protected SurfaceView surfaceView;
	protected SurfaceHolder surfaceHolder;
	protected SeekBar trackSeekBar;
	protected View playButton, previousButton, nextButton, backButton, showToolButton;
	protected TextView titleTextView, progressTextView;
	protected LinearLayout paperView, titleLayout, controlLayout;
	/** The running gesture: -1 none, 0 seek, 1 brightness, 2 volume. */
	protected int gestureType = -1;
	private GestureDetector gestureDetector;
	private AudioManager audioManager;
	private Direction direction;
	private int startVolume;
	private float startBrightness;
	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (NetUtil.isNetworkAvailable(c)) {
				resumeIfOnline();
			} else {
				pauseIfOnline();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setPlayerLayout();
		initViews();
		initData();
		initPlayer();
		for (View v : new View[] { playButton, previousButton, nextButton, backButton, titleTextView }) {
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
		trackSeekBar.setOnSeekBarChangeListener(this);
		surfaceHolder.addCallback(this);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				float b = getWindow().getAttributes().screenBrightness;
				startBrightness = b < 0 ? 0.5f : b;
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (controlLayout.getVisibility() == View.VISIBLE) {
					hideTools();
				} else {
					showTools();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (e1 == null) {
					return false;
				}
				View root = getWindow().getDecorView();
				float moveX = (e2.getX() - e1.getX()) / Math.max(1, root.getWidth());
				float moveY = (e1.getY() - e2.getY()) / Math.max(1, root.getHeight());
				if (gestureType == -1) {
					gestureType = Math.abs(moveX) > Math.abs(moveY) ? 0 : e1.getX() < root.getWidth() / 2 ? 1 : 2;
				}
				if (gestureType == 0) {
					direction = moveX > 0 ? Direction.RIGHT : Direction.LEFT;
					onHorizontalScroll(moveX);
				} else if (gestureType == 2) {
					direction = moveY > 0 ? Direction.UP : Direction.DOWN;
					int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int index = Math.max(0, Math.min(max, startVolume + (int) (moveY * max)));
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
					onVolumeChanged(index, max);
				} else {
					direction = moveY > 0 ? Direction.UP : Direction.DOWN;
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.screenBrightness = Math.max(0.01f, Math.min(1f, startBrightness + moveY));
					getWindow().setAttributes(lp);
					onBrightnessChanged((int) (lp.screenBrightness * 100), 100);
				}
				return true;
			}
		});
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP && gestureType != -1) {
			onGestureEnd(direction);
			gestureType = -1;
		}
		return handled || super.onTouchEvent(event);
	}

	@Override
	protected void onStop() {
		onPlayerPause();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	public void hideTools() {
		titleLayout.setVisibility(View.GONE);
		controlLayout.setVisibility(View.GONE);
	}

	public void showTools() {
		titleLayout.setVisibility(View.VISIBLE);
		controlLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == playButton) {
			onPlayClick();
		} else if (v == previousButton) {
			onPreviousClick();
		} else if (v == nextButton) {
			onNextClick();
		} else if (v == backButton) {
			onBackClick();
		} else if (v == titleTextView) {
			onTitleClick();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		onSeekBarStartTouch(seekBar);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		onSeekBarStopTouch(seekBar);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		onSeekBarProgressChanged(seekBar, progress, fromUser);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		onSurfaceCreated(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		onSurfaceChanged(holder, format, width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		onSurfaceDestroyed(holder);
	}

	protected abstract void setPlayerLayout();

	protected abstract void initViews();

	protected abstract void initData();

	protected abstract void initPlayer();

	protected abstract void onPlayerResume();

	protected abstract void onPlayerPause();

	protected abstract void resumeIfOnline();

	protected abstract void pauseIfOnline();

	protected abstract void onPlayClick();

	protected abstract void onPreviousClick();

	protected abstract void onNextClick();

	protected abstract void onBackClick();

	protected abstract void onTitleClick();

	protected abstract void onGestureEnd(Direction direction);

	protected abstract void onHorizontalScroll(float percent);

	protected abstract void onVolumeChanged(int index, int max);

	protected abstract void onBrightnessChanged(int index, int max);

	protected abstract void onSeekBarStartTouch(SeekBar seekBar);

	protected abstract void onSeekBarStopTouch(SeekBar seekBar);

	protected abstract void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

	protected abstract void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

	protected abstract void onSurfaceCreated(SurfaceHolder holder);

	protected abstract void onSurfaceDestroyed(SurfaceHolder holder);
}
