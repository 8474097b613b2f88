/*
 * Android player screen that plays a course video beside a lecture-notes (courseware) view kept in
 * step with playback time, records playback position and study time, and shows checkpoint
 * exercises and an inactivity prompt. initData reads the intent extras and picks the chapter and
 * video indexes. initPlayer builds the services, the playlist, the paper view and the player,
 * whose listener sends errors, preparation, completion and timer ticks back into this class. Each
 * timer tick while playing counts down the inactivity limit, moves the seek bar, keeps the paper
 * in step and checks exercise checkpoints. Pausing, finishing or switching a video saves the
 * position, writes out the study counter and, when online, starts a sync.
 */
package com.obdera.chinaacc.jijiao.bj.phone.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.baseplayer.BasePlayerActivity;
import com.obdera.baseplayer.listener.PlayerListener;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil;
import com.obdera.chinaacc.jijiao.bj.phone.sync.PointTkLoader;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.SubjectInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.chinaacc.jijiao.bj.phone.player.playlist.MediaPlaylist;
import com.obdera.chinaacc.jijiao.bj.phone.player.playlist.PlayRecorder;
import com.obdera.chinaacc.jijiao.bj.phone.player.popup.ExitPlayerPopup;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseRecordDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseSyncManager;
import com.obdera.chinaacc.jijiao.bj.phone.service.ExerciseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.LocalDataStore;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.classroom.cdelplayer.VideoPlayer;
import com.obdera.classroom.cdelplayer.paper.PaperForClass;
import com.obdera.classroom.cdelplayer.paper.PaperListener;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.constant.Constants;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.TimeUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：播放界面<br/>
 * 
 */
public class PlayController extends BasePlayerActivity {
	/**
	 * Also used as the Volley request tag, so onDestroy can cancel only the requests this screen
	 * queued.
	 */
	private String logTag = "PlayController";
	protected ModelApplication app;
	private Handler delayHandler;// 延时器
	/**
	 * studyCounter counts timer callbacks for non-free courses and goes back to 0 after each
	 * saveStudyTime; lastPosition is the second last seen by updatePaper and is passed to
	 * recordStudyAction when the notes move on.
	 */
	private int studyCounter = 0, lastPosition = 0;
	private Button paperButton, hideToolButton;
	private TextView overlayInfoText;
	private TextView overlayValueText;
	private FrameLayout volumeBrightnessLayout;
	private RelativeLayout paperLayout;
	private RelativeLayout progressLayout;// 加载进度条布局
	private ArrayList<Chapter> chapters;// 章节列表
	private MediaPlaylist playlist;
	private TextView loadingText;// 正在加载文字
	private ProgressBar loadingBar;// 进度条
	protected PaperForClass paper;
	private VideoPlayer mediaPlayer;
	/**
	 * Set by findPlayIndex; if no chapter or video ID matches, the value stays 0, so playback
	 * opens on the first item.
	 */
	private int chapterIndex, videoIndex = 0;// 章、课程索引
	/**
	 * Checkpoint times, loaded per video in startPlay, compared with the current playback time
	 * after both are formatted by TimeUtil.formatTime.
	 */
	private ArrayList<Integer> checkpoints;// 检测点时间集合
	private String noteId;// 课件跳转的当前试题Id
	protected boolean playEnabled = true;// 默认是可以播放的
	private String studyId;// 学生编号
	private PlayRecorder studyRecorder;
	private String courseId, coursewareId, coursewareUrl;
	private List<SubjectInfo> courseInfos;// 课程集合
	private SubjectInfo courseInfo;// 当前课程
	private ImageView operationBackground;
	private TextView fastSeekText;
	private View volumeBrightnessView;
	/**
	 * Inactivity countdown in timer ticks; it starts at studyTimeLimit, goes back to it on
	 * gestures and seek-bar touches, and shows the timeout dialog when a tick finds it at exactly
	 * 0.
	 */
	private int remainingTime;// 当前剩余时长
	private CourseSyncManager studyTimeTask;
	private NotePopup notePopup;// 在线练习组件
	private AlertDialog timeoutDialog;// 超时提示框
	/**
	 * Comes from the first course record's interact time and falls back to 3000 when that is
	 * missing, not positive or not parseable.
	 */
	private int studyTimeLimit;// 弹出提示框的停留时间
	private ExitPlayerPopup exitDialog;
	/**
	 * Loaded per courseware; "1" or "2" adds the checkpoint hint to the loading text, and "0"
	 * turns off checkpoint matching in onTimerTick.
	 */
	private String studyStatus;
	/**
	 * True from the moment a checkpoint note popup is set up until it reports completion; while
	 * true, resume paths keep the video paused so the exercise can be answered.
	 */
	private boolean noteDialogShowing;
	/**
	 * seekTarget is the millisecond target of the current horizontal swipe, and 0 means no pending
	 * seek; the three length fields feed remainingLength in startPlay.
	 */
	private int seekTarget, totalStudyLength, studiedLength, remainingLength;
	private int fastSeekStart = -1;// 快进的起始位置，-1表示未快进
	private boolean isFree = false;// 标示课程是否为试听课程

	// 消息中心
	private Handler messageHandler = new Handler() {
		// Message codes are local to this class: 999 and 4 hide the loading overlay, 3 pauses and
		// shows the inactivity dialog, and 5 shows the overlay with msg.obj rendered as HTML.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 999:
				progressLayout.setVisibility(View.GONE);
				break;

			case 3:
				pausePlayback();
				showTimeoutDialog();
				break;
			case 5:
				String loadingStr = (String) msg.obj;
				progressLayout.setVisibility(View.VISIBLE);// 显示进度条
				loadingText.setText(Html.fromHtml(loadingStr));
				break;
			case 4:
				progressLayout.setVisibility(View.GONE);// 隐藏进度条
				break;
			}
			super.handleMessage(msg);
		};
	};
	private View.OnClickListener hideToolListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideTools();
		}
	};
	// 超时提示框按钮监听器
	private DialogInterface.OnClickListener timeoutDialogListener = new DialogInterface.OnClickListener() {
		// Answering the inactivity prompt only dismisses it and resumes; remainingTime is left as
		// is.
		public void onClick(DialogInterface dialog, int which) {
			// 关闭提示框
			timeoutDialog.dismiss();
			// 恢复视频播放
			resumePlayback();
		}
	};
	/**
	 * Toggles between video and notes. Leaving video mode loads the notes. Leaving notes mode
	 * either shows the video again, or, in show mode 1, stops the current item and reopens it as
	 * video.
	 */
	private View.OnClickListener paperToggleListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!mediaPlayer.isPrepared()) {
				return; // 还没初始化完成，整个屏幕都不应该有点击动作
			}
			if (videoMode) {
				// 切换到课件状态
				showPaperMode();
				progressTextView.setTextColor(getResources().getColor(R.color.player_paper_time_text));
				loadPaper();
			} else {
				// In show mode 1 the item is saved, synced and stopped before reopening, so
				// progress is written before the player is replaced.
				if (playlist.getShowMode() == 1) {
					// 如果当前在播放，要先暂停视频
					if (mediaPlayer.isPrepared()) {
						saveProgress();
						syncStudyTime();
						pausePlayback();
						mediaPlayer.stop();
					}
					if (NetUtil.isNetworkAvailable(context)) {
						// 有网的情况下再提示流量消耗
						if (NetUtil.isWifi(context) || !AppConfig.getInstance().isOnlyWifi()) {
							// Marks the reopen as coming from the notes, which makes startPlay
							// treat play state 1 as online, and opens with start mode 2.
							mediaPlayer.setFromPaper(true);
							changeVideo(2);
						}
					} else {
						// 无网的情况下不让切换
						if (mediaPlayer.isPrepared()) {
							resumePlayback();
						}
						ToastUtil.show(context.getApplicationContext(), R.string.global_no_internet);
					}
				} else {
					showVideoMode();
				}
			}
		}
	};
	private View.OnClickListener showToolListener = new View.OnClickListener() {
		public void onClick(View v) {
			showTools();
		}
	};
	/**
	 * Maps a clicked div to its timeline second and seeks there in milliseconds; for example, a
	 * div at 75 s seeks to 75000 and moves the seek bar to match.
	 */
	private PaperListener paperListener = new PaperListener() {
		@Override
		public void onDivClick(String divId) {
			int position = paper.getTimelist().getSeconds(divId) * 1000;
			mediaPlayer.seekTo(position);
			updateSeekBar(position);
		}
	};
	/**
	 * The popup is dismissed first. Exit saves and finishes. Cancel resumes only when no note
	 * popup is open; otherwise it keeps the video paused behind the exercise.
	 */
	private View.OnClickListener exitDialogListener = new View.OnClickListener() {
		public void onClick(View v) {
			dismissExitPopup();// 关闭对话框
			int id = v.getId();
			if (id == R.id.bt_exit) {// 退出
				exitPlayer();
			} else if (id == R.id.bt_cancel) {// 取消
				if (!noteDialogShowing) {
					// 取消退出action,恢复video播放
					if (mediaPlayer != null) {
						// Clears the hold-pause that the back key set, so the player may play
						// again.
						mediaPlayer.setHoldPause(false);
					}
					// 恢复video状态
					resumePlayback();
				} else {
					pausePlayback();
				}
			}
		}
	};

	// ==============================================================================================================第一模块_toolbar
	@Override
	protected void setPlayerLayout() {
		setContentView(R.layout.player_layout);
	}

	@Override
	protected void initViews() {
		// 课件区域的各组函数
		hideToolButton = (Button) findViewById(R.id.player_hide_tool);
		paperButton = (Button) findViewById(R.id.paper_btn);
		// 课件布局
		this.paperLayout = (RelativeLayout) findViewById(R.id.paperLayout);
		// 加载进度条布局
		this.progressLayout = (RelativeLayout) findViewById(R.id.progressBarLayout);
		// paperView, titleLayout, controlLayout, surfaceView, surfaceHolder and the buttons
		// assigned here are not declared in this class, so they belong to BasePlayerActivity,
		// which uses them for its own control handling.
		this.paperView = (LinearLayout) findViewById(R.id.paperView);
		// 视频区域的各组函数
		this.titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		this.controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
		volumeBrightnessView = findViewById(R.id.operation_volume_brightness);
		this.operationBackground = (ImageView) findViewById(R.id.operation_bg);
		this.fastSeekText = (TextView) findViewById(R.id.fast_textview);
		showToolButton = findViewById(R.id.player_show_tool);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		this.surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		this.surfaceHolder = this.surfaceView.getHolder();
		progressTextView = (TextView) findViewById(R.id.progressTextView);
		trackSeekBar = (SeekBar) findViewById(R.id.trackSeekbar);
		this.playButton = findViewById(R.id.playButton);
		this.previousButton = findViewById(R.id.previousButton);
		this.nextButton = findViewById(R.id.nextButton);
		backButton = findViewById(R.id.backButton);
		loadingBar = (ProgressBar) findViewById(R.id.progressBar);
		loadingText = (TextView) findViewById(R.id.loadingTextView);
		// 声音和亮度
		this.volumeBrightnessLayout = (FrameLayout) findViewById(R.id.player_operation_volume_brightness);
		this.overlayInfoText = (TextView) findViewById(R.id.player_txt_info);
		this.overlayValueText = (TextView) findViewById(R.id.player_txt_value);
	}

	@Override
	protected void initPlayer() {
		// Must run first: it creates the playlist and recorder that the paper, title and player
		// below depend on.
		initServices();
		// 初始化课件操作类
		paper = new PaperForClass(context, coursewareId, coursewareUrl, playlist.getVideoId());
		// 设置paper时间监听器
		paper.setBasePaperListener(paperListener);
		// UI交互--视频播放控制部分
		this.paperView.addView(paper);

		if (playlist.getCurrentVideo() != null) {
			titleTextView.setText(playlist.getCurrentVideo().getTitle());// 设置标题
			// 获取历史播放记录
			int position = CourseStatusUtil.getStatus(courseId, playlist.getVideoId()); // 初始化从原有数据中读取视频播放进度
			// 将记录的播放时间点到播放列表信息中，便于播放
			playlist.setStartPosition(position, 0);
			if (playlist.getShowMode() == 0) {
				showVideoMode();
			} else {
				showPaperMode();
			}
			this.surfaceHolder.setType(3);
			mediaPlayer = new AvPlayUi(context, 0, playlist);
			// Handing the player to the base class lets its shared gesture, key and surface
			// handling drive the same instance.
			this.basePlayer = mediaPlayer;
			mediaPlayer.setPlayerListener(new PlayerListener() {
				@Override
				public boolean onError(int error) {
					// Codes -1 to -6, 4097 and 4099 each pick a toast or a recovery. -1 still
					// loads the notes. -2 and -3 save and sync only when the player is prepared.
					// -5 and -6 fall back to playOnline. Any other code saves and syncs.
					if (error == -1) {
						ToastUtil.show(context, R.string.player_no_url);
						messageHandler.sendEmptyMessageDelayed(999, 3000);
						loadPaper();
					} else if (error == -2) {
						if (mediaPlayer != null && mediaPlayer.isPrepared()) {
							// 结束当前事务
							saveProgress();
							syncStudyTime();
						}
					} else if (error == -3) {
						if (mediaPlayer != null && mediaPlayer.isPrepared()) {
							// 结束当前事务
							saveProgress();
							syncStudyTime();
						}
					} else if (error == -4) {
						ToastUtil.show(context, R.string.player_error_file);
					} else if (error == -5) {
						ToastUtil.show(context, R.string.player_sdcard_notexists);
						playOnline();
					} else if (error == -6) {
						ToastUtil.show(context, R.string.player_file_notexists);
						playOnline();
					} else if (error == 4099) {
						ToastUtil.show(context, R.string.player_no_video);
						messageHandler.sendEmptyMessageDelayed(999, 3000);
					} else if (error == 4097) {
						ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
						messageHandler.sendEmptyMessageDelayed(999, 3000);
					} else if (error == 4099) {
						ToastUtil.show(getApplicationContext(), R.string.player_error_connection);
						messageHandler.sendEmptyMessageDelayed(999, 3000);
					} else {
						// For an unlisted code, play type 1 that was not opened from the notes
						// reports a file error; every other case reports a connection error.
						if (playlist.getPlayType() == 1 && !mediaPlayer.isFromPaper()) {
							ToastUtil.show(PlayController.this, R.string.player_error_file);
						} else {
							ToastUtil.show(PlayController.this, R.string.player_error_connection);
						}
						saveProgress();
						syncStudyTime();
					}
					return false;
				}

				@Override
				public void onPrepared() {
					// Playback resumes from the recorder's saved position, not the
					// CourseStatusUtil value. The notes are reset and reloaded for the new video,
					// and hold-pause is set first if a note popup is open, so startFrom does not
					// play over the exercise.
					if (mediaPlayer != null) {
						messageHandler.sendEmptyMessageDelayed(999, 3000);
						studyRecorder.initRecord(playlist.getVideoId(), 0);
						// 获得上次播放的进度
						int prePosition = studyRecorder.getPosition(playlist.getVideoId());
						paper.reset();
						loadPaper();
						if (noteDialogShowing) {
							mediaPlayer.setHoldPause(true);
						}
						mediaPlayer.startFrom(prePosition);
						playButton.setBackgroundResource(R.drawable.pause_button);
						mediaPlayer.getVideoView().invalidate();
					}
				}

				@Override
				public void onCompletion() {
					// Unsaved study ticks are written before the position is saved. Because
					// saveProgress stores 0 for a completed player, the next open of this video
					// starts from the beginning.
					if (studyCounter > 0 && !isFree) {
						studyRecorder.saveStudyTime(playlist.getVideoId(), courseId, studyCounter, AppPrefs.getUid(), mediaPlayer.getCurrentPosition() + "");
						studyCounter = 0; // 连续听课计数器，当课件切换时得清空
					}
					// 结束当前事务
					saveProgress();
					syncStudyTime();
					if (mediaPlayer != null) {
						mediaPlayer.stop();
					}
					// If the move to the next item succeeds but changeVideo refuses it, the
					// playlist index is moved back, so it keeps pointing at the video that was
					// actually playing.
					if (playlist.isLast()) {
						ToastUtil.show(context, R.string.player_last_video);
					} else if (playlist.moveToNext() && !changeVideo(0)) {
						// 切换失败则退回原视频
						playlist.moveToPrevious();
					}
				}

				/** 缓冲状态提供者方法 **/
				@Override
				public void onBufferingUpdate(int playerStatus) {
					// Any buffering update hides the full loading overlay; status 0 shows the
					// small spinner and every other status hides it.
					progressLayout.setVisibility(View.GONE);
					if (playerStatus == 0) {
						loadingBar.setVisibility(View.VISIBLE);
					} else {
						loadingBar.setVisibility(View.GONE);
					}
				}

				/** 计时器提供者方法 **/
				@Override
				public boolean onTimer() {
					// studyCounter is increased on every timer callback for non-free courses,
					// separately from onTimerTick's own check that the player is playing.
					onTimerTick();
					if (!isFree) {
						studyCounter++;
					}
					return false;
				}

				@Override
				public void onRequestPlay() {
					resumePlayback();
				}
			});
			// 隐藏工具条
			this.hideToolButton.setOnClickListener(this.hideToolListener);
			// 讲义切换按钮事件
			this.paperButton.setOnClickListener(this.paperToggleListener);
			// 显示工具条
			this.showToolButton.setOnClickListener(this.showToolListener);
		} else {
			// With no current video the listeners are never attached and the screen closes.
			ToastUtil.show(this, R.string.video_is_empty);
			finish();
		}

	}

	@Override
	protected void onStart() {
		Logger.info(this.logTag, "onStart");
		// onPlayerResume acts only when the player is prepared, so on the first start it does
		// nothing and onPrepared begins playback.
		onPlayerResume();// 只能在onStart上面调用
		super.onStart();
	}

	@Override
	protected void onResume() {
		Logger.info(this.logTag, "onResume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Logger.info(this.logTag, "onPause");
		// Only in show mode 0 is playback paused here; the position is saved, unsaved study ticks
		// are written and a sync is tried in every mode, as long as the player is prepared.
		if (mediaPlayer.isPrepared()) {
			if (playlist.getShowMode() == 0) {
				saveProgress();
				pausePlayback();
			} else {
				saveProgress();
			}
			if (studyCounter > 0 && !isFree) {
				studyRecorder.saveStudyTime(playlist.getVideoId(), courseId, studyCounter, AppPrefs.getUid(), mediaPlayer.getCurrentPosition() + "");
				studyCounter = 0; // 连续听课计数器，当课件切换时得清空
			}
			syncStudyTime();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		Logger.info(this.logTag, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Logger.info(this.logTag, "onDestroy");
		// Study ticks are written while mediaPlayer is still set, because its current position is
		// part of the record; the fields are nulled afterwards.
		if (studyCounter > 0 && !isFree) {
			studyRecorder.saveStudyTime(playlist.getVideoId(), courseId, studyCounter, AppPrefs.getUid(), mediaPlayer.getCurrentPosition() + "");
			studyCounter = 0; // 连续听课计数器，当课件切换时得清空
		}
		BaseApplication.getInstance().cancelRequests(this.logTag);
		if (this.paper != null) {
			this.paper.release();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stopTimer();
			mediaPlayer.release();
		}
		playlist = null;
		mediaPlayer = null;
		paper = null;
		statusListener = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 0 with result 1 carries a millisecond "position" extra (default 0); the player
		// seeks there, resumes and shows the loading overlay through message 5.
		if (requestCode == 0 && resultCode == 1) {
			Logger.debug(this.logTag, "position=" + data.getIntExtra("position", 0));
			mediaPlayer.seekTo(data.getIntExtra("position", 0));
			updateSeekBar(data.getIntExtra("position", 0));
			resumePlayback();
			Message msg = new Message();
			msg.what = 5;
			msg.obj = "正在加载中...";
			this.messageHandler.sendMessage(msg);
		}
	}

	// =========================================================================================================第二模块_initplayer
	@Override
	protected void initData() {
		// -- 接收播放参数
		Bundle localBundle = getIntent().getExtras(); // -- 还原Bundle
		// All values come from the launching intent's extras; a missing bundle would fail here
		// before any player exists.
		this.courseId = localBundle.getString("cwID");
		this.coursewareId = localBundle.getString("cwareID");
		this.coursewareUrl = localBundle.getString("cwareUrl");
		this.studyId = localBundle.getString("studyID");
		this.isFree = localBundle.getBoolean("isFree");
		// 得制定播放地址
		this.chapters = (ArrayList<Chapter>) localBundle.getSerializable("videoChapters");
		// Sets chapterIndex and videoIndex, which initServices passes to the MediaPlaylist
		// constructor.
		findPlayIndex(localBundle.getString("videoChapterID"),
				localBundle.getString("videoID"));
		Logger.info(
				this.logTag,
				"cwID=" + this.courseId + " cwareID=" + this.coursewareId + " cwareUrl=" + this.coursewareUrl
						+ " videoIndex=" + this.videoIndex);
	}

	private void initServices() {
		this.app = (ModelApplication) getApplication();
		// 学习记录
		studyRecorder = new PlayRecorder(context, AppPrefs.getUid(), courseId,
				studyId);
		// 获取课程详细信息
		try {
			// 课程汇总信息
			courseInfos = LocalDataStore.getUserLogins(AppPrefs.getAgentId());
			// Only the first course record is used. An empty list or a non-numeric interact time
			// throws and lands in the catch, which uses the same 3000 default.
			if (courseInfos != null) {
				courseInfo = courseInfos.get(0);
				studyTimeLimit = Integer.parseInt(courseInfo.getInteractTime());
			}
			if (studyTimeLimit <= 0) {
				// 获取不到时使用默认值
				studyTimeLimit = 3000;
			}
		} catch (Exception e) {
			Logger.debug(this.logTag, e.getMessage().toString());
			// 获取不到时使用默认值
			studyTimeLimit = 3000;
		}
		remainingTime = studyTimeLimit;// 当前剩余时长
		studyStatus = CourseDao.loadPointOpenMode(this.courseId);
		// The playlist is built from the indexes found in initData, so initData must have run
		// before this.
		playlist = new MediaPlaylist(chapterIndex, videoIndex, chapters);
		// 延时器，控制一系列复杂事件的的执行
		delayHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 100:
					if (ExerciseDao.getQuestionTids(noteId).size() != 0) {
						pausePlayback();
						// 标识为课件跳转弹出的笔记
						if (notePopup != null) {
							// An existing popup is refreshed with the current video's data instead
							// of being rebuilt, so the listeners set below replace the earlier
							// ones.
							notePopup.refresh(context, studyStatus, noteId, playlist.getVideoId(), playlist
									.getCurrentVideo().getTitle(), courseId);
						} else {
							notePopup = new NotePopup(context, studyStatus, noteId, playlist.getVideoId(), playlist.getCurrentVideo().getTitle(),
									courseId);
						}
						noteDialogShowing = true;
						notePopup.setShowListener(new NotePopup.NoteDialogShowListener() {
							@Override
							public void onShow() {
								// When the popup opens, a player that is not prepared is started
								// through changeVideo(2); a prepared one is resumed, and
								// hold-pause keeps it paused while the exercise is open.
								if (!mediaPlayer.isPrepared()) {
									changeVideo(2);// 开始播放
								} else {
									resumePlayback();
								}
							}
						});
						notePopup.setCompleteListener(new NotePopup.NoteDialogCompleteListener() {
							@Override
							public void onComplete() {
								// 解题笔记作答之后的回调方法，在此方法中再进行视频加载，否则用户无法作答。
								noteDialogShowing = false;
								// On completion, a prepared player jumps to the exercise's back
								// time in seconds when it falls inside the video; for example, 90
								// seeks to 90000 ms if the duration is longer, and the notes
								// follow that time's div.
								if (!mediaPlayer.isPrepared()) {
									changeVideo(2);// 开始播放
								} else {
									int position = ExerciseDao.getBackTime(courseId,
											playlist.getVideoId(), noteId);
									String divId = paper.getTimelist()
											.getDivId(position);
									if ((position * 1000) > -1
											&& (position * 1000) < mediaPlayer
													.getDuration()) {
										mediaPlayer.seekTo(position * 1000);
									}
									if (HttpUtils.isNotEmpty(divId)) {
										// syncPaper方法可以自动补上之前的东西
										paper.syncPaper(divId);
									}
									// 加载完成，更改播放状态到播放
									resumePlayback();
								}
							}
						});
					}
					break;
				}
			}
		};
	}

	private void showTimeoutDialog() {
		// Built once; the title captures studyTimeLimit at first display.
		if (timeoutDialog == null) {
			timeoutDialog = new AlertDialog.Builder(this).create();
			timeoutDialog.setTitle("您超过" + studyTimeLimit + "秒未与课件交互，是否继续听课？");
			timeoutDialog.setButton("确定", timeoutDialogListener);
		}
		timeoutDialog.show();
	}

	/**
	 * 描述：记录播放时间
	 */
	private void saveProgress() {
		try {
			// Nothing is saved unless a current video exists and the player is prepared or
			// completed. A completed player stores 0; otherwise a position of 0 or less returns
			// early, so an unstarted player cannot overwrite stored progress.
			if (playlist.getCurrentVideo() != null && (mediaPlayer.isPrepared() || mediaPlayer.isCompleted())) {
				int position = 0;
				if (!mediaPlayer.isCompleted()) {
					position = mediaPlayer.getCurrentPosition();
					if (position <= 0) {
						return;
					}
				}
				studyRecorder.savePosition(playlist.getVideoId(), position);
			}
		} catch (Exception e) {
			Logger.info(this.logTag, e.getMessage().toString());
		}
	}

	/**
	 * 描述：同步最新学习记录
	 */
	private void syncStudyTime() {
		if (NetUtil.isNetworkAvailable(context)) {
			// A sync starts only with a network connection and pending records for this user;
			// offline, non-free courses get a reminder toast instead.
			if (CourseRecordDao.hasResults(AppPrefs.getUid())) {
				// 同步最新学习记录
				studyTimeTask = new CourseSyncManager(this);
				studyTimeTask.start();
			}
		} else {
			if (!isFree) {
				ToastUtil.show(getApplicationContext(), "请尽快连网同步最新学习时长！");
			}
		}
	}

	/**
	 * 描述：切换到当前选中的视频并开始播放
	 * 
	 * @param mode
	 *            -- 传给播放列表的起始参数
	 */
	private boolean changeVideo(int mode) {
		// 处理目标列表
		boolean result = true;
		// Returns false when there is no current item, when it is offline with no history, or when
		// startPlay refuses. With no history on a non-Wi-Fi network in Wi-Fi-only mode, it shows a
		// toast and returns true, so callers keep the new playlist index.
		VideoItem target = playlist.getCurrentVideo();
		if (target != null) {
			// 获取历史播放记录
			int position = CourseStatusUtil.getStatus(courseId, playlist.getVideoId()); // 初始化从原有数据中读取视频播放进度
			// Network rules are checked here only for items with no saved progress; items with
			// history go on to startPlay, which applies its own online checks.
			if (position == -1) {
				// -1表示没有历史记录
				if (NetUtil.isNetworkAvailable(context)) {
					if (NetUtil.isWifi(context) || !AppConfig.getInstance().isOnlyWifi()) {
						// 可以切换
					} else {
						// 有网，不是wifi，弹流量提示
						ToastUtil.show(getApplicationContext(),
								R.string.global_open_only_wifi);
						return result;
					}
				} else {
					// 无网，弹无网提示，不让切
					ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
					return false;
				}
			}
			// 切换当前文章标题
			titleTextView.setText(playlist.getCurrentVideo().getTitle());
			// 将记录的播放时间点到播放列表信息中，便于播放
			playlist.setStartPosition(position, mode);
			// The study status is reloaded from the new item's courseware ID, so the checkpoint
			// and hint behavior follow the video now selected.
			studyStatus = CourseDao.loadPointOpenMode(playlist.getCurrentVideo().getCwId());
			if (startPlay()) {
				// Media type 0 opens in video mode; any other type opens with the notes shown.
				if (target.getMediaType() == 0) {
					showVideoMode();
				} else {
					showPaperMode();
				}
			} else {
				return false;
			}
		} else {
			result = false;
		}
		return result;
	}

	protected boolean startPlay() {
		// 获取网络学习时长
		loadStudyLength();
		// 获取播放时间
		try {
			totalStudyLength = playlist.getCurrentVideo().getTotalLength();
			studiedLength = playlist.getCurrentVideo().getStudiedLength();
			// Remaining length is clamped at 0; for example, total 1800 and studied 2000 gives 0,
			// which selects the "repeat study does not add time" hint.
			if (studiedLength <= totalStudyLength) {
				remainingLength = totalStudyLength - studiedLength;
			} else {
				remainingLength = 0;
			}
		} catch (Exception e) {
			// 异常处理
			e.printStackTrace();
		}
		// 获取当前视频的检测点
		checkpoints = ExerciseDao.getPointTimes(this.courseId,
				playlist.getVideoId());
		new PointTkLoader(context, playlist.getVideoId(),
				playlist.getCurrentVideo().getCwId());
		// 根据学习状态设置加载提示
		String loadingMsg = "";
		// Status "1" or "2" with time remaining adds the note that checkpoint tests will appear;
		// with no time left, both branches show the repeat-study note.
		if (!"1".equals(studyStatus) && !"2".equals(studyStatus)) {
			if (remainingLength > 0) {
				loadingMsg = "正在加载中...";
			} else {
				loadingMsg = "正在加载中...<br/>重复听课不累计时间！";
			}
		} else {
			if (remainingLength > 0) {
				loadingMsg = "正在加载中...<br/>听课过程中会弹出知识点测试哦！";
			} else {
				loadingMsg = "正在加载中...<br/>重复听课不累计时间！";
			}
		}
		Message msg = new Message();
		msg.what = 5;
		msg.obj = loadingMsg;
		this.messageHandler.sendMessage(msg);
		// 检测网络是否异常
		int playState = playlist.checkPlayState();
		boolean online;
		if (NetUtil.isNetworkAvailable(context)) {
			if (playState == 1 && this.mediaPlayer.isFromPaper()) {
				online = true;
			} else if (playlist.getCurrentVideo().getDownloadStatus() == 1) {
				online = false;
			} else {
				if (!HttpUtils.isNotEmpty(playlist.getVideoUrl())) {
					ToastUtil.show(getApplicationContext(), R.string.player_no_url);
					messageHandler.sendEmptyMessageDelayed(999, 3000);
					return false;
				}
				online = true;
			}
		} else {
			if (playState == -1) {
				// 不可用，得退出并给予提示
				ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
				messageHandler.sendEmptyMessageDelayed(999, 3000);
				return false;
			}
			online = false;
		}
		// The Wi-Fi-only setting blocks online playback only; local files still play on mobile
		// data.
		if (online && AppConfig.getInstance().isOnlyWifi() && !NetUtil.isWifi(context)) {
			ToastUtil.show(getApplicationContext(), R.string.global_open_only_wifi);
			messageHandler.sendEmptyMessageDelayed(999, 3000);
			return false;
		}
		this.mediaPlayer.open(this.playlist.getCurrentVideo(), online, Constants.FILE_PATH, playlist.getVideoUrl(), studyId);
		return true;
	}

	private void loadStudyLength() {
		// Only sent when online. Pkey is the MD5 of a fixed prefix, sid, uid, video ID, trimmed
		// courseware ID and the request time, and the same time is sent as Ptime.
		if (NetUtil.isNetworkAvailable(context)) {
			Map<String, String> map = new HashMap<String, String>();
			String pTime = DateUtil.format(new Date());
			map.put("Pkey", Md5Utils.md5("SIGN_KEY_PLACEHOLDER" + this.studyId
					+ AppPrefs.getUid()
					+ playlist.getVideoId() + this.courseId.trim() + pTime));
			map.put("Ptime", pTime);
			map.put("sid", this.studyId);
			map.put("uid", AppPrefs.getUid());
			map.put("videoID", playlist.getVideoId());
			map.put("coursewareID", this.courseId.trim());
			String url = HttpUtils.buildUrl(ConfigManager.getInstance().getProperties()
							.getProperty("jxjyxuexiapi")
							+ "/MobileApi/JxjyStudyTime/GetStudySectionLength", map);

			// 网络访问，获取当前视频的学习时长
			StringRequest getCoursewareRequest = new StringRequest(
					Request.Method.GET, url, new Response.Listener<String>() {
						public void onResponse(String s) {
							try {
								JSONObject json = new JSONObject(s);
								// The first courseware entry's studyLength is applied to whichever
								// video is current when the response arrives; code other than 1 or
								// an empty array leaves the item unchanged.
								if (json.optInt("code") == 1) {
									JSONArray courseArray = json.optJSONArray("courseware");
									if (courseArray.length() > 0) {
										JSONObject json2 = courseArray.getJSONObject(0);
										playlist.getCurrentVideo().setStudyLength(json2.optInt("studyLength"));
										Logger.info(logTag, "网络获取学习时长");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						public void onErrorResponse(VolleyError paramVolleyError) {
							Logger.info(logTag, "网络获取学习时长失败");
						}
					});
			Logger.info(logTag, "url = " + url);
			// Tagging with logTag lets onDestroy cancel this request.
			BaseApplication.getInstance().addToRequestQueue(
					getCoursewareRequest, this.logTag);
		}
	}

	/**
	 * 描述：切换到视频状态
	 */
	private void showVideoMode() {
		// Visibility 8 and 0 are View.GONE and View.VISIBLE; video mode hides the notes and the
		// show-tools button.
		this.videoMode = true;
		this.paperLayout.setVisibility(8);
		this.paperButton.setVisibility(0);
		this.paperButton.setText("讲义");
		progressTextView.setTextColor(getResources().getColor(R.color.player_time_text));
		showToolButton.setVisibility(8);
	}

	/**
	 * 描述：切换到课件状态
	 */
	private void showPaperMode() {
		this.videoMode = false;
		this.paperLayout.setVisibility(0);
		this.paperButton.setVisibility(0);
		this.paperButton.setText("视频");
		progressTextView.setTextColor(getResources().getColor(R.color.player_paper_time_text));
		showToolButton.setVisibility(0);
	}

	protected void loadPaper() {
		// 动态加载整个课件页面
		String vid = HttpUtils.normalize(playlist.getVideoId());
		String keyTime = DateUtil.format(new Date());
		String key = Md5Utils.md5(coursewareId + vid + keyTime
				+ "KCJY_KEY_PLACEHOLDER");
		// 新接口地址
		Map<String, String> params = new HashMap<String, String>();
		params.put("cwareID", coursewareId);
		params.put("id", vid);
		params.put("keytime", keyTime);
		params.put("key", key);
		String newUrl = HttpUtils.buildUrl(
				ConfigManager.getInstance().getProperties().getProperty("classxapi")
						+ "/Netwangxiao/api/GetKcjy.aspx", params);

		// 旧接口地址
		Map<String, String> oldParams = new HashMap<String, String>();
		String pTime = DateUtil.format(new Date());
		oldParams.put("Pkey", Md5Utils.md5("SIGN_KEY_PLACEHOLDER" + pTime));
		oldParams.put("Ptime", pTime);
		oldParams.put("id", vid);
		oldParams.put("pathurl", coursewareUrl);
		String oldUrl = HttpUtils.buildUrl(
				ConfigManager.getInstance().getProperties().getProperty("classapi")
						+ "/netwangxiao/api/getKcjy.ashx", oldParams);
		// 旧接口的时间点地址
		String oldTimeUrl = HttpUtils.buildUrl(
				ConfigManager.getInstance().getProperties().getProperty("classapi")
						+ "/netwangxiao/api/getTime.ashx", oldParams);

		paper.setNewUrl(newUrl);
		paper.setOldUrl(oldUrl);
		paper.setOldTimeUrl(oldTimeUrl);
		paper.LoadPapaer(playlist.getPaperInfo(), Constants.FILE_PATH, playlist.getCurrentVideo().getPaperPath(),
				playlist.getVideoId());
	}

	private void exitPlayer() {
		// 记录播放进度后退出
		saveProgress();
		// Only the position is saved here; unsaved study ticks are written by onDestroy.
		finish();
	}

	private void updateSeekBar(int progress) {
		// A duration of 0 is replaced by 180000 ms. Progress outside 0 to max is not applied; for
		// example, 200000 against that fallback leaves the bar where it was.
		int max = mediaPlayer.getDuration();
		if (max == 0) {
			// 读秒异常问题处理
			max = 3 * 60 * 1000;
		}
		trackSeekBar.setMax(max);
		if (progress >= 0 && progress < trackSeekBar.getMax()) {
			trackSeekBar.setProgress(progress);
		}
	}

	private void resumePlayback() {
		// Online playback needs a live network to resume; local playback resumes unconditionally.
		if (mediaPlayer.isOnline()) {
			if (NetUtil.isNetworkAvailable(context)) {
				mediaPlayer.play();
				playButton.setBackgroundResource(R.drawable.pause_button);
			} else {
				ToastUtil.show(context, R.string.global_no_internet);
			}
		} else {
			mediaPlayer.play();
			playButton.setBackgroundResource(R.drawable.pause_button);
		}
	}

	private void pausePlayback() {
		mediaPlayer.pause();
		playButton.setBackgroundResource(R.drawable.play_button);
	}

	private void fastSeek(float percent) {
		// The first call of a swipe records the starting position, clamped to 0, and shows the
		// overlay; later calls in the same swipe reuse it until resetGesture.
		if (fastSeekStart == -1) {
			fastSeekStart = mediaPlayer.getCurrentPosition();
			if (fastSeekStart < 0) {
				fastSeekStart = 0; // fastSeekStart初始化需要注意小于0的时候会出现bug
			}
			volumeBrightnessView.setVisibility(View.VISIBLE);
		}
		if (mediaPlayer.getDuration() * percent > 0) {
			operationBackground
					.setImageResource(R.drawable.fast_rewind);
		} else {
			operationBackground
					.setImageResource(R.drawable.fast_foward);
		}
		// Target is start plus a share of duration. For example, duration 600000, percent 0.1 and
		// start 120000 give 180000. A target at or past the end is pulled back 5 s before the end,
		// and a negative target becomes 0.
		seekTarget = (int) (mediaPlayer.getDuration() * percent) + fastSeekStart;
		if (seekTarget >= mediaPlayer.getDuration()) {
			seekTarget = mediaPlayer.getDuration() - 5 * 1000;
		} else if (seekTarget < 0) {
			seekTarget = 0;
		}
		// 更新进度条位置
		updateSeekBar(seekTarget);
		// 更新时间位置
		progressTextView.setText(TimeUtil.formatTime(seekTarget / 1000) + "/" + TimeUtil.formatTime(mediaPlayer.getDuration() / 1000));
		progressTextView.invalidate();

		fastSeekText.setText(Html.fromHtml("<font color='#0E85C5'>" + TimeUtil.formatTime(seekTarget / 1000) + "</font>" + "/"
				+ TimeUtil.formatTime(mediaPlayer.getDuration() / 1000)));
		fastSeekText.invalidate();
	}

	private void seekToTarget() {
		mediaPlayer.seekTo(seekTarget);
		// Updating the notes right after the jump records the study action for the position left
		// behind.
		updatePaper();// 手势拖动seek时进行学习记录
	}

	private void resetGesture() {
		gestureType = -1;
		// -1 makes the next swipe read the player position again, not reuse this swipe's start.
		fastSeekStart = -1;
		volumeBrightnessView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 描述：时间控件
	 */
	private void onTimerTick() {
		// Runs only while playing. The dialog fires when the countdown is exactly 0, and the count
		// then goes negative, so it fires once until a gesture or seek-bar touch resets it.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {// 播放才去更新时间
			if (remainingTime == 0) {
				// 等于0的时候表示读秒时间达到，需要弹出提示框
				messageHandler.sendEmptyMessage(3);
			}
			remainingTime--;// 每进入一次定时器，剩余时间就少1
			updateSeekBar(mediaPlayer.getCurrentPosition());// 更新进度
			updatePaper();// 更新课件
			String time = TimeUtil.formatTime(mediaPlayer.getCurrentPosition() / 1000);
			String totalTime = TimeUtil.formatTime(mediaPlayer.getDuration() / 1000);
			progressTextView.setText(time + "/" + totalTime);
			if (!"0".equals(this.studyStatus)) {
				if (checkpoints == null) {
					return;
				}
				// Times are compared as formatted strings, so a checkpoint matches on any tick in
				// its second. With several matches, noteId keeps the last, and each match posts
				// its own delayed message 100.
				for (int i = 0; i < checkpoints.size(); i++) {
					// 先做转换
					String checkpointTime = TimeUtil.formatTime(checkpoints.get(i));
					if (time.equalsIgnoreCase(checkpointTime)) {
						// 传递到延时器
						noteId = ExerciseDao.getPointId(courseId,
								playlist.getVideoId(), checkpoints.get(i) + "");
						delayHandler.sendEmptyMessageDelayed(100, 1100);
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean success = true;
		Logger.info(this.logTag, "onKeyDown");
		// The menu key shows the tools and then still falls through to the base onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 点击菜单键
			showTools();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 判断是否播放,如果是播放就暂停，并执行取消退出播放操作
			if (mediaPlayer.isPrepared()) {
				// Hold-pause stops the player from restarting while the exit popup is open; a
				// second back press with the popup showing exits at once.
				mediaPlayer.setHoldPause(true);
				pausePlayback();
				// 对话框已显示时直接退出
				if (exitDialog != null && exitDialog.isShowing()) {
					exitPlayer();
					return success;
				}
				// 弹出退出对话框
				showExitPopup();
				return success;
			} else {
				// 关闭应用
				exitPlayer();
				return success;
			}
		}
		success = super.onKeyDown(keyCode, event);
		return success;

	}

	/**
	 * 描述：创建退出对话框
	 */
	private void showExitPopup() {
		Logger.info("", "打开关闭对话");
		// Created once and reused; it is anchored bottom-center on the player layout, and any
		// exception from showing it is printed and ignored.
		if (exitDialog == null) {
			exitDialog = new ExitPlayerPopup(context, exitDialogListener);
		}
		if (!exitDialog.isShowing()) {
			View parent = findViewById(R.id.fl_player_layout);
			try {
				exitDialog.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} catch (Exception e) {
				// 防止令牌问题错误
				e.printStackTrace();
			}

		}
	}

	/**
	 * 描述：关闭退出应用弹出框
	 */
	private void dismissExitPopup() {
		if (exitDialog != null && exitDialog.isShowing()) {
			try {
				exitDialog.dismiss();
			} catch (Exception e) {
				// 防止调用令牌问题
				e.printStackTrace();
			}

			// Dropping the reference means the next showExitPopup builds a fresh popup.
			exitDialog = null;
		}
	}

	private void updatePaper() {
		// A changed div triggers a study record for the previous second and a resync. For example,
		// moving from 60 s in div A to 61 s in div B records with lastPosition 60, then shows B.
		// Staying in the same div, or having none, adds one study second.
		int currentSecond = (int) (mediaPlayer.getCurrentPosition() / 1000);// 当前时间点转化成秒数
		// 先获得锚点获得id
		String id = paper.getTimelist().getDivId(currentSecond);
		if (HttpUtils.isNotEmpty(id)) {
			if (!id.equals(paper.getDivID())) {
				// 记录学习行为并同步课件位置
				paper.recordStudyAction(lastPosition,
						AppPrefs.getUid(), null);
				paper.syncPaper(id);
			} else {
				// 累计学习秒数
				paper.studySeconds++;
			}
		} else {
			paper.studySeconds++;
		}
		lastPosition = currentSecond;
	}

	@Override
	protected void onPlayerResume() {
		if (mediaPlayer.isPrepared()) {
			// Tools are hidden on resume even when a note popup keeps the video paused.
			if (!this.noteDialogShowing) {
				resumePlayback();
			}
			hideTools();
		}
	}

	@Override
	protected void onPlayerPause() {
		if (mediaPlayer.isPrepared()) {
			pausePlayback();
			showTools();
		}
	}

	@Override
	protected void resumeIfOnline() {
		// Both hooks leave local playback untouched and act only on online playback.
		if (mediaPlayer != null && mediaPlayer.isOnline()) {
			resumePlayback();
		}
	}

	@Override
	protected void pauseIfOnline() {
		if (mediaPlayer != null && mediaPlayer.isOnline()) {
			pausePlayback();
		}
	}

	/**
	 * 描述：匹配章与课程
	 * 
	 * @param chapterID
	 * @param videoID
	 */
	private void findPlayIndex(String chapterID, String videoID) {
		if (this.chapters != null && chapters.size() > 0) {
			// If several chapters or videos share an ID, the last match wins; indexOf returns the
			// first element equal to it.
			for (Chapter chapter : chapters) {
				if (chapter.getChapterID().equals(chapterID)) {
					chapterIndex = this.chapters.indexOf(chapter);
					ArrayList<VideoItem> videos = chapter.getVideos();
					for (VideoItem video : videos) {
						if (video.getVideoID().equals(videoID)) {
							videoIndex = videos.indexOf(video);
						}
					}
				}
			}
		}
	}

	// ================================================================================================第三模块_按键操作

	@Override
	protected void onPlayClick() {
		// 暂停/播放
		if (mediaPlayer.isPrepared()) {
			if (mediaPlayer.isPlaying()) {
				// 暂停
				pausePlayback();
			} else {
				// The loading overlay is hidden 10 s after resuming through message 4.
				resumePlayback();
				// 10秒后隐藏加载进度条
				messageHandler.sendEmptyMessageDelayed(4, 10000);
			}
		}
	}

	@Override
	protected void onPreviousClick() {
		// 上一个
		if (!NetUtil.isNetworkAvailable(context) && (playlist.getPreviousVideo() == null || playlist.getPreviousVideo().getDownloadStatus() != 1)) {
			if (playlist.getPreviousVideo() == null) {
				// 如果没网，而且前无视频就是到头了
				ToastUtil.show(getApplicationContext(), R.string.player_first_video);
			} else {
				ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
			}
		} else {
			if (studyCounter > 0 && !isFree) {
				studyRecorder.saveStudyTime(playlist.getVideoId(), courseId,
						studyCounter, AppPrefs.getUid(), mediaPlayer.getCurrentPosition() + "");
				studyCounter = 0; // 连续听课计数器，当课件切换时得清空
			}
			// 保存播放进度并同步学习时长
			saveProgress();
			syncStudyTime();
			if (mediaPlayer != null && !playlist.isFirst()) {
				mediaPlayer.stop();
			}
			if (playlist.isFirst()) {
				ToastUtil.show(context, R.string.player_first_video);
			} else if (playlist.moveToPrevious() && !changeVideo(0)) {
				// 切换失败则退回原视频
				playlist.moveToNext();
			}
		}
	}

	@Override
	protected void onNextClick() {

		// 下一个
		if (!NetUtil.isNetworkAvailable(context) && (playlist.getNextVideo() == null || playlist.getNextVideo().getDownloadStatus() != 1)) {
			if (playlist.getNextVideo() == null) {
				ToastUtil.show(context, R.string.player_last_video);
			} else {
				ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
			}
		} else {

			if (studyCounter > 0 && !isFree) {
				studyRecorder.saveStudyTime(playlist.getVideoId(), courseId,
						studyCounter, AppPrefs.getUid(), mediaPlayer.getCurrentPosition() + "");
				studyCounter = 0; // 连续听课计数器，当课件切换时得清空
			}
			// 结束当前事务
			saveProgress();
			syncStudyTime();
			if (mediaPlayer != null && !playlist.isLast()) {
				mediaPlayer.stop();
			}
			if (playlist.isLast()) {
				ToastUtil.show(context, R.string.player_last_video);
			} else if (playlist.moveToNext()) {
				// 清除讲义切换标记
				if (mediaPlayer != null && mediaPlayer.isFromPaper()) {
					mediaPlayer.setFromPaper(false);
				}
				if (!changeVideo(0)) {
					// 切换失败则退回原视频
					playlist.moveToPrevious();
				}
			}

		}

	}

	// 暂停并弹出退出对话框
	@Override
	protected void onBackClick() {
		// Unlike the back key, this path does not set hold-pause.
		pausePlayback();
		showExitPopup();
	}

	@Override
	protected void onTitleClick() {

	}

	// ================================================================================================第四模块_触摸操作
	@Override
	protected void onGestureEnd(BasePlayerActivity.Direction direction) {
		// 隐藏音量和亮度的浮层
		volumeBrightnessLayout.setVisibility(View.GONE);
		// 更新剩余时间
		remainingTime = studyTimeLimit;
		if (seekTarget > 0) {
			seekToTarget();
			seekTarget = 0;
		}
		resetGesture();
	}

	@Override
	protected void onHorizontalScroll(float percent) {
		// 快进
		fastSeek(percent / 5);
	}

	@Override
	protected void onVolumeChanged(int index, int max) {
		volumeBrightnessLayout.setVisibility(View.VISIBLE);
		overlayInfoText.setText("声音");
		overlayValueText.setText(index + "/" + max);
	}

	@Override
	protected void onBrightnessChanged(int index, int max) {
		volumeBrightnessLayout.setVisibility(View.VISIBLE);
		overlayInfoText.setText("亮度");
		overlayValueText.setText(index + "/" + max);
	}

	@Override
	protected void onSeekBarStopTouch(SeekBar seekBar) {
		if (mediaPlayer.isPrepared()) {
			// Seek-bar progress is in milliseconds, matching setMax(duration) in updateSeekBar.
			mediaPlayer.seekTo(seekBar.getProgress());
			updatePaper();// 点击seekbar进行学习记录
		}
	}

	@Override
	protected void onSeekBarStartTouch(SeekBar seekBar) {
		// 更新剩余时间
		remainingTime = studyTimeLimit;
	}

	@Override
	protected void onSeekBarProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		try {
			// Exceptions from reading the duration are ignored, and the label keeps its previous
			// text.
			progressTextView.setText(TimeUtil.formatTime(progress / 1000) + "/" + TimeUtil.formatTime(mediaPlayer.getDuration() / 1000));
			progressTextView.invalidate();
		} catch (Exception e) {
			// 播放器时间获取的问题
		}

	}

	// ==============================================================================================第五模块_播放器状态
	@Override
	protected void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	protected void onSurfaceCreated(SurfaceHolder holder) {
		// The new surface is attached before startPlay, and the base status listener is told -3;
		// startPlay's result is not checked here, since its own toasts report refusals.
		this.surfaceHolder = holder;
		this.mediaPlayer.setSurfaceView(this.surfaceView);
		this.mediaPlayer.setSurfaceHolder(this.surfaceHolder);
		Logger.info(this.logTag, "surfaceCreated............");
		if (this.statusListener != null) {
			this.statusListener.onStatusChanged(-3);
		}
		startPlay();
	}

	protected void playOnline() {
		// 改为在线播放
		if (!NetUtil.isNetworkAvailable(context)) {
			ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
			messageHandler.sendEmptyMessageDelayed(999, 3000);
		} else {
			if (AppConfig.getInstance().isOnlyWifi() && !NetUtil.isWifi(context)) {
				ToastUtil.show(getApplicationContext(), R.string.global_open_only_wifi);
				messageHandler.sendEmptyMessageDelayed(999, 3000);
			} else {
				this.mediaPlayer.open(this.playlist.getCurrentVideo(), true, Constants.FILE_PATH, playlist.getVideoUrl(), studyId);
			}
		}
	}

	@Override
	protected void onSurfaceDestroyed(SurfaceHolder holder) {
		Logger.info(this.logTag, "surfaceDestroyed..........");
		if (this.statusListener != null) {
			// The player is stopped when the surface goes, and the next onSurfaceCreated opens it
			// again through startPlay.
			this.statusListener.onStatusChanged(-2);
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

}
