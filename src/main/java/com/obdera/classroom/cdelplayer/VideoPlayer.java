/*
 * open picks the path and checks that an offline file exists, starts the one-second tick once,
 * then hands the path to the subclass's play. Subclasses implement the media calls and set the
 * shared flags that the getters expose. The tick calls onTimer only while playing is true, and it
 * keeps rescheduling itself until stopTimer removes it. setHoldPause and play set and clear
 * pausedByUser, and stop releases the player and clears playing.
 */
package com.obdera.classroom.cdelplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obdera.baseplayer.listener.PlayerListener;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.KeyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * 播放器基类：打开一讲（在线地址或下载目录中的 videofile.mp4），保存播放状态，播放时每秒通知一次 onTimer。
 * 子类（AvPlayUi）用 android.media.MediaPlayer 在给定的 surface 上播放。
 */
public abstract class VideoPlayer {
	protected Activity activity;
	/**
	 * open writes online and completed, play and setHoldPause write pausedByUser, and stopPlay
	 * clears playing; the other flags are left to subclasses.
	 */
	protected boolean prepared, playing, seeking, initialized, completed, pausedByUser, online, retryDisabled;
	protected SurfaceHolder surfaceHolder;
	protected SurfaceView videoView;
	protected PlayerListener playerListener;
	private boolean fromPaper;
	private boolean timing;
	/**
	 * This Handler is bound to the main looper, so the tick and onTimer run on the UI thread
	 * whichever thread calls open.
	 */
	private final Handler timer = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		public void run() {
			if (playing && playerListener != null) {
				playerListener.onTimer();
			}
			// The tick reschedules itself even while paused; only stopTimer ends the chain.
			timer.postDelayed(this, 1000);
		}
	};

	public VideoPlayer(Activity activity, int memLevel) {
		this.activity = activity;
	}

	public abstract void play(String url);

	public abstract void start();

	public abstract void pause();

	public abstract void release();

	public abstract void restoreFile();

	public abstract void seekTo(int msec);

	public abstract void initPlayer();

	public abstract void startAt(int msec);

	public abstract int getDuration();

	public abstract int getCurrentPosition();

	/**
	 * 打开一讲：在线时播放 url，否则播放该讲下载目录中的 videofile.mp4（不存在时报 -6）
	 */
	public void open(VideoItem video, boolean online, String filePath, String url, String studyId) {
		this.online = online;
		completed = false;
		String path = online ? url : video.getSavePath() + File.separator + "videofile.mp4";
		// Only the offline path is checked; an online url goes to play without any check.
		if (!online && !new File(path).exists()) {
			if (playerListener != null) {
				playerListener.onError(-6);
			}
			return;
		}
		// timing stops a second post of the same runnable when the next lecture is opened; a
		// second post would double the onTimer rate.
		if (!timing) {
			timing = true;
			timer.postDelayed(tick, 1000);
		}
		play(path);
	}

	/** 用户继续播放：解除暂停保持 */
	public void play() {
		pausedByUser = false;
		start();
	}

	/** 停止当前一讲 */
	public void stop() {
		// The subclass releases first, then playing is cleared, so the tick stops calling onTimer.
		release();
		stopPlay();
	}

	public void stopPlay() {
		playing = false;
	}

	public void startFrom(int msec) {
		startAt(msec);
	}

	/** 保持暂停：为 true 时自动开始（startAt）不播放，直到 play() */
	public void setHoldPause(boolean hold) {
		pausedByUser = hold;
	}

	public void stopTimer() {
		// Clearing timing lets the next open start the tick again.
		timer.removeCallbacks(tick);
		timing = false;
	}

	/** 播放失败且不再重试 */
	public void onPlayFailed() {
		if (playerListener != null) {
			// This failure uses MediaPlayer's unknown-error code, so listeners can tell it from
			// the -6 sent for a missing file.
			playerListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN);
		}
	}

	/** 密钥文件中记的是本机密钥的 MD5 */
	public boolean isKeyFileValid(String url) {
		// One read takes up to 64 bytes, which are decoded as UTF-8, trimmed and compared with the
		// MD5 of KeyUtil.getKey(activity). An empty file (n is -1) gives false, and so does any
		// exception, such as a missing file.
		try (InputStream in = new FileInputStream(HttpUtils.getKeyFilePath(url))) {
			byte[] b = new byte[64];
			int n = in.read(b);
			return n > 0 && new String(b, 0, n, "UTF-8").trim().equals(Md5Utils.md5(KeyUtil.getKey(activity)));
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isPrepared() {
		return prepared;
	}

	public boolean isPlaying() {
		return playing;
	}

	public boolean isCompleted() {
		return completed;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isFromPaper() {
		return fromPaper;
	}

	public void setFromPaper(boolean fromPaper) {
		this.fromPaper = fromPaper;
	}

	public SurfaceView getVideoView() {
		return videoView;
	}

	public void setSurfaceView(SurfaceView surfaceView) {
		this.videoView = surfaceView;
	}

	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public void setPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}
}
