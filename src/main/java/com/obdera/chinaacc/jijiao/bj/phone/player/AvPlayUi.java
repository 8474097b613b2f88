/*
 * Plays lesson media through an Android MediaPlayer inside the VideoPlayer base class, with an
 * extra route for encrypted sources. In encrypt mode, play() starts the EncodeServer and points
 * the player at a local URL. It then posts message 1002, and the handler polls Encode.isRun()
 * every 3 seconds before preparing the player asynchronously. Otherwise play() decodes the file in
 * place and prepares at once. MediaPlayer callbacks update the base-class flags prepared, seeking
 * and playing, and forward events to playerListener. The start, pause and seek calls do nothing
 * until onPrepared has set prepared.
 */
package com.obdera.chinaacc.jijiao.bj.phone.player;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.player.playlist.MediaPlaylist;
import com.obdera.chinaacc.jijiao.bj.phone.util.UrlUtils;
import com.obdera.classroom.cdelplayer.PlayerSettings;
import com.obdera.classroom.cdelplayer.VideoPlayer;
import com.obdera.encode.Encode;
import com.obdera.encode.EncodeServer;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.KeyUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.io.IOException;

public class AvPlayUi extends VideoPlayer implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,MediaPlayer.OnInfoListener,
		 MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnVideoSizeChangedListener {
	private MediaPlayer mediaPlayer;

	/** 配置信息 */
	private MediaPlaylist playerConfig;

	/**
	 * Set on the first error in onError. Once true, play() skips the encrypt-mode branch, and
	 * restoreFile/stopPlay call Encodefile4self on videoPath when Encode.isEncode returns 0.
	 */
	private boolean retried = false;

	/**
	 * URL the 1002 handler hands to MediaPlayer; play() sets it before posting the message.
	 */
	private String playUrl = "";

	private EncodeServer encodeHelper;

	/**
	 * A 1002 message loops: if Encode.isRun() returns 1 it resets the player and prepares playUrl,
	 * otherwise it re-posts itself after 3000 ms, until the service reports 1 or release() removes
	 * pending 1002 messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1002) {
				int isRun = Encode.isRun();
				if (isRun == 1) {
					try {
						initPlayer();

						mediaPlayer.setDataSource(playUrl);
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
						// A display surface is attached only when the lesson id is 0.
						if (playerConfig.getLessonId() == 0) {
							mediaPlayer.setDisplay(surfaceHolder);
						}
						mediaPlayer.prepareAsync();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// 加密服务未运行，稍后重试
					handler.sendEmptyMessageDelayed(1002, 3000);
				}
			}
		}
	};

	/**
	 * URL last passed to play(), reused by the retry in onError and by restoreFile and stopPlay.
	 */
	private String videoPath = "";

	public AvPlayUi(Activity activity, int memLevel,
			MediaPlaylist playerConfig) {
		super(activity, memLevel);
		this.activity = activity;
		this.playerConfig = playerConfig;
		this.encodeHelper = new EncodeServer(activity);
	}

	@Override
	public void start() {
		// pausedByUser blocks this, so a programmatic start such as startAt does not override a
		// user pause.
		if (prepared && mediaPlayer != null && !pausedByUser) {
			playing = true;
			mediaPlayer.start();
		}
	}

	@Override
	public void pause() {
		if (prepared && mediaPlayer != null) {
			playing = false;
			mediaPlayer.pause();
		}
	}

	@Override
	public void release() {
		// Without this, a pending poll could recreate and prepare a player after release.
		handler.removeMessages(1002);
		if (mediaPlayer != null) {
			// stop() is called only after onPrepared; release() and the state flags are reset
			// either way.
			if (prepared) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			seeking = false;
			prepared = false;
			initialized = false;
			playing = false;
			mediaPlayer = null;
		}
		// Runs even when mediaPlayer was already null.
		restoreFile();
	}

	@Override
	public void restoreFile() {
		// In encrypt mode, stops the helper; otherwise, when lesson duration is 1, deletes
		// videofile.mp4 under the lesson stream path.
		if (PlayerSettings.isEncryptMode()) {
			encodeHelper.stop();
			if (retried && Encode.isEncode(videoPath) == 0) {
				int result = Encode.Encodefile4self(videoPath,
						KeyUtil.getKey(activity));
				Logger.info("AVPlayUI", "encodefile4self ret is:" + result);
			}
		} else {
			if (playerConfig.getLessonDuration() == 1) {
				new File(playerConfig.getLessonStreamUrl() + File.separator
						+ "videofile.mp4").delete();
			}
		}
	}

	@Override
	public void seekTo(int msec) {
		// Ignored before preparation or for negative positions; seeking stays true until
		// onSeekComplete.
		if (prepared && mediaPlayer != null && msec >= 0) {
			seeking = true;
			mediaPlayer.seekTo(msec);
		}
	}

	@Override
	public void initPlayer() {
		// Listeners are wired only on creation; on reuse, reset returns the player to idle so
		// setDataSource can be called again.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnInfoListener(this);
		} else {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			} else {
				mediaPlayer.reset();
			}
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
		Log.i("AVPlayUI", "onInfo"+what);
		switch (what) {
		// Buffering start and end are reported as 0 and 100 percent.
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			if(playerListener != null){
				playerListener.onBuffering(0);
			}
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			if(playerListener != null){
				playerListener.onBuffering(100);
			}
			break;
		case MediaPlayer.MEDIA_INFO_UNKNOWN:
			ToastUtil.show(activity,activity.getString(R.string.player_load_net_check));
			break;
		default:
			break;
		}
		return false;
	}


	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		seeking = false;
		if(playerListener != null){
			playerListener.onSeekComplete();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero width is skipped, so fitVideoSize never divides by it.
		if (width > 0) {
			fitVideoSize(width, height);
		}
	}

	/**
	 * 初始化播放器显示大小
	 * 
	 * @param sWidth
	 * @param sHeight
	 */
	public void fitVideoSize(int sWidth, int sHeight) {
		float fWidth = (float) activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		float fHeight = (float) activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// 视频宽度比
		float videoWHWidth = fWidth / sWidth;
		// 视频高度比
		float videoWHHeight = fHeight / sHeight;

		int videoFitWidth = 0;
		int videoFitHeight = 0;
		// 比较视频和屏幕宽高比
		if (fWidth / fHeight > (float) sWidth / (float) sHeight) {
			videoFitWidth = (int) (((float) sWidth) * videoWHHeight);
			videoFitHeight = (int) (((float) sHeight) * videoWHHeight);
		} else {
			videoFitWidth = (int) (((float) sWidth) * videoWHWidth);
			videoFitHeight = (int) (((float) sHeight) * videoWHWidth);
		}
		ViewGroup.LayoutParams params = videoView.getLayoutParams();
		params.width = videoFitWidth;
		params.height = videoFitHeight;
		videoView.setLayoutParams(params);
		Logger.info("AVPlayUI", "onVideoSizeChanged..........");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error("AVPlayUI", "onError.........." + what);
		try {
			
			// Captured first because release() clears prepared.
			boolean wasPrepared = prepared;
			release();
			// Retry applies when lesson duration is 1 and retry is not disabled, or the player had
			// prepared. The first error replays videoPath with retried set, which takes play()'s
			// decode path. A later error reports onError(0) if a listener exists. Other cases go
			// to onPlayFailed.
			if ((playerConfig.getLessonDuration() == 1 && !retryDisabled) || wasPrepared) {
				if(playerListener != null && retried){
					playerListener.onError(0);
				}else if(!retried){
					// 第一次出错时重试一次
					retried = true;
					play(videoPath);
				}
			} else {
				onPlayFailed();
			}
		} catch (Exception e) {
			Logger.error("AVPlayUI", String.valueOf(e.getMessage()));
		}
		// Returning true tells MediaPlayer the error was handled, so it does not also call
		// onCompletion.
		return true;
	}
	

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.info("AVPlayUI", "onPrepared..........");
		prepared = true;
		if(playerListener != null){
			playerListener.onPrepared();
		}
	}

	@Override
	public void startAt(final int msec) {
		if (mediaPlayer != null) {
			// Seeks only for positions above 1 ms and below the duration, then starts.
			if (msec > 1 && msec < mediaPlayer.getDuration()) {
				mediaPlayer.seekTo(msec);
			}
			start();

			handler.sendEmptyMessageDelayed(4, 10 * 1000);

		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.info("AVPlayUI", "onCompletion..........");
		completed = true;
		// release() also runs restoreFile before stopPlay resets the base state.
		release();
		stopPlay();
		if(playerListener != null){
			playerListener.onCompletion();
		}
	}

	@Override
	public int getDuration() {
		// Returns 0 when there is no player, for example after release.
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * 播放视频文件
	 * @param url
	 */
	@Override
	public void play(String url) {
		Logger.info("avplayui", url);
		try {
			videoPath = url;
			// Both encrypt-mode branches return early, and playback begins from the 1002 handler
			// about 2 s later.
			if (PlayerSettings.isEncryptMode() && !retried) {
				encodeHelper.setOnline(online);
				// Online sources go through a local proxy: the helper gets the original host, and
				// the URL is rewritten to the proxy.
				if (online) {
					// 在线播放经本地代理解密
					encodeHelper.setHost(UrlUtils.getHost2(url));
					encodeHelper.start();
					url = UrlUtils.rewriteSecureUrl("127.0.0.1:11211", url);
					this.playUrl = url;
					handler.sendEmptyMessageDelayed(1002, 2000);
					return;
				}
				File keyFile = new File(HttpUtils.getKeyFilePath(url));
				// A key file that exists but fails isKeyFileValid triggers Encodefile4self, and
				// the key file is deleted.
				if (keyFile.exists() && !isKeyFileValid(url)) {
					int result = Encode.Encodefile4self(url,
							KeyUtil.getKey(activity));
					if (!keyFile.delete()) {
						Logger.error("AVPlayUI", "delete key file error");
					}
				}
				int ret1 = Encode.isEncode(url);
				if (ret1 == 0) {
					int ret = Encode.Encodefile4self(videoPath,
							KeyUtil.getKey(activity));
					Logger.info("AVPlayUI", "encodefile4self ret is:" + ret);
				}
				encodeHelper.setKey(KeyUtil.getKey(activity));
				url = HttpUtils.getLocalUrl(url);
				encodeHelper.start();
				this.playUrl = url;
				handler.sendEmptyMessageDelayed(1002, 2000);
				return;
			} else {
				// Non-encrypt or retried play: the file is decoded in place when Encode.isEncode
				// returns 1.
				int ret1 = Encode.isEncode(url);
				if (ret1 == 1) {
					int ret = Encode.Decodefile(url,
							KeyUtil.getKey(activity));
					Logger.info("AVPlayUI", "decodefile ret is:" + ret);
				} else {
					Logger.info("AVPlayUI", "decodefile ret is" + ret1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("AVPlayUI", e.toString());
		}

		// Also reached if the encrypt branch threw before returning.
		try {
			initPlayer();

			mediaPlayer.setDataSource(url);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			if (playerConfig.getLessonId() == 0) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void stopPlay() {
		super.stopPlay();
		playing = false;
		prepared = false;
		seeking = false;
		// Same Encodefile4self step as restoreFile, after a retried play.
		if (retried && Encode.isEncode(videoPath) == 0) {
			int result = Encode.Encodefile4self(videoPath,
					KeyUtil.getKey(activity));
			Logger.info("AVPlayUI", "encodefile4self ret is:" + result);
		}
	}
}
