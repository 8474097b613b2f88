/*
 * Shows the learning dashboard for one region: the current subject's progress, time studied,
 * latest lesson watched, and bottom tabs for courses, exams and instructions. Each resume first
 * uploads local study records when online and records exist, then fetches the subject list from
 * the server. If that fetch fails, the list is read from the local database instead, and the error
 * popup appears only when the local list is also empty. Network and worker callbacks only post
 * message codes to the main-thread handler, which then updates the views. After a subject is
 * shown, one prompt request may show an alert that can lead to the exam screen.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.exam.ui.SelectExamActivity;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.ExamStatus;
import com.obdera.chinaacc.jijiao.bj.phone.model.MenuItem;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.request.PromptCallback;
import com.obdera.chinaacc.jijiao.bj.phone.request.ResultHandler;
import com.obdera.chinaacc.jijiao.bj.phone.request.StudyPromptRequest;
import com.obdera.chinaacc.jijiao.bj.phone.request.UserStudyRequest;
import com.obdera.chinaacc.jijiao.bj.phone.service.AreaDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseRecordDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseSyncManager;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.chinaacc.jijiao.bj.phone.util.PlayLauncher;
import com.obdera.chinaacc.jijiao.bj.phone.util.SyncDialogHelper;
import com.obdera.chinaacc.jijiao.bj.phone.view.CircleView;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingPopup;
import com.obdera.chinaacc.jijiao.bj.phone.view.MessageDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.SubjectBottomButton;
import com.obdera.chinaacc.jijiao.bj.phone.view.SubjectChoosePopup;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.dialog.ProgressHelper;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DisplayUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * Every asynchronous result lands in the handler below as a message code, so every view update
 * runs on the thread that created the handler.
 */
@SuppressLint({ "NewApi" })
public class SubjectActivity extends BaseActivity {
	private TextView actionButton;
	private TextView backButton;
	private TextView continueButton;
	private CircleView progressCircle;
	private TextView studyTypeView, studyNameView;
	private TextView needInfoView, timeCountView, timeCountTagView;
	private TextView studyTimeView, studyTimeLenView, nearView, nearTagView,
			noHistoryView;
	private TextView titleTextView;
	private LinearLayout bottomLayout;

	private SubjectChoosePopup subjectPopup;

	// Shows the loading, success, failure and no-content feedback for the upload started by
	// startSync.
	private SyncDialogHelper playerController;
	private CourseSyncManager downloader;
	// Recreated on every resume; it starts playback of a chapter list for a subject.
	private PlayLauncher chapterLoader;

	private Region regionInfo;
	private CwareInfo courseDetail;
	private ExamStatus infoData;
	private StudyRecord selectedSubject;
	private List<Chapter> playList;
	private List<StudyRecord> subjectList;
	private LoadingPopup errorPopup;
	private LoadingDialog loadingDialog;
	// Either 2 or 3, fixed in init; it sets both how many bottom tabs are built and how each tab's
	// click index is read.
	private int tabCount;
	// Filled from AppPrefs.getUid() in init, not from the region; it is used only to look up the
	// stored subject.
	private String regionId;

	// Kept apart from the other codes (1001, 1002, 3001, 4001) so upload results can't be mistaken
	// for load results.
	private final int MSG_RELOAD = 500;
	private final int MSG_RETRY = 501;
	// Set while a prompt request is in flight or already done for the shown subject, so
	// re-rendering the views doesn't send the request again; picking a subject or a successful
	// upload clears it.
	private boolean isLoadingInfo = false;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The server list has already been stored in subjectList by subjectsCallback.
			case 1001:
				dismissLoadingDialog();
				restoreSelectedSubject();
				break;
			// Server request failed: fall back to the subjects saved in the local database, and
			// show the error popup only if that list is also empty.
			case 1002:
				subjectList = loadSubjects();
				if (subjectList != null && subjectList.size() > 0) {
					restoreSelectedSubject();
				} else {
					showLoadError();
				}
				break;
			// Posted by the worker thread in startPlayer once playList is loaded; with no chapters
			// the user is sent to the course list instead of the player.
			case 3001:
				ProgressHelper.dismiss(mContext);
				if (playList == null || playList.isEmpty()) {
					openCourseActivity();
				} else {
					chapterLoader.launchPlayer(courseDetail, selectedSubject,
							playList);
				}
				break;
			// Shows the alert only when the prompt has both a title and a message; empty strings
			// mean there is nothing to tell the user.
			case 4001:
				if (!infoData.getTitle().equals("")
						&& !infoData.getMsg().equals("")) {
					showAlertDialog(infoData.getTitle(), infoData.getMsg(),
							infoData.getCanExam());
				}
				break;
			// Upload succeeded, so the prompt may be fetched again for the refreshed data; either
			// way the subject list is reloaded.
			case MSG_RELOAD:
				isLoadingInfo = false;
				playerController.dismissLoading();
				playerController.showSuccess();
				requestSubjects();
				break;
			// On failure isLoadingInfo is left as it was, so a prompt already shown is not
			// repeated.
			case MSG_RETRY:
				playerController.dismissLoading();
				playerController.showFailure();
				requestSubjects();
				break;
			}
		}

	};

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.course_new_layout);
	}

	@Override
	protected void init() {
		// The launching intent must carry a serialized Region under "region"; the title, tab
		// layout and all requests depend on it.
		regionInfo = (Region) getIntent().getExtras().get("region");
		regionId = AppPrefs.getUid();
		playerController = new SyncDialogHelper(this);
		// The exam tab is dropped only when the region has neither exams nor simulations, both
		// flagged "0"; any other value gives three tabs.
		if ("0".equals(regionInfo.getIsExam())
				&& "0".equals(regionInfo.getIsSimulation())) {
			tabCount = 2;
		} else {
			tabCount = 3;
		}
	}

	@Override
	protected void findViews() {
		backButton = (TextView) findViewById(R.id.backButton);
		// Enlarges the hit area of the back button, which is hidden at the end of this method
		// anyway.
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		titleTextView = (TextView) findViewById(R.id.titlebarTextView);
		actionButton = (TextView) findViewById(R.id.actionButton);
		titleTextView.setText(regionInfo.getTitle());
		progressCircle = (CircleView) findViewById(R.id.course_new_soure);
		studyTypeView = (TextView) findViewById(R.id.course_new_study_type);
		studyNameView = (TextView) findViewById(R.id.course_new_study_name);
		noHistoryView = (TextView) findViewById(R.id.course_new_nohistory);
		needInfoView = (TextView) findViewById(R.id.course_new_study_need_info);
		studyTimeView = (TextView) findViewById(R.id.course_new_study_time);
		studyTimeLenView = (TextView) findViewById(R.id.course_new_study_time_len);
		nearView = (TextView) findViewById(R.id.course_new_near);
		nearTagView = (TextView) findViewById(R.id.course_new_near_tag);
		timeCountView = (TextView) findViewById(R.id.course_new_timecount);
		timeCountTagView = (TextView) findViewById(R.id.course_new_timecount_tag);
		continueButton = (TextView) findViewById(R.id.course_new_contiue);
		bottomLayout = (LinearLayout) findViewById(R.id.subject_bottom);
		addTabs();
		// The sync button gets the upload icon on its left; setCompoundDrawables needs explicit
		// bounds, so they are set to the drawable's own size.
		Drawable drawable = getResources().getDrawable(R.drawable.upload_icom);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		actionButton.setCompoundDrawables(drawable, null, null, null);
		actionButton.setCompoundDrawablePadding(DisplayUtil.dpToPx(10));
		actionButton.setText("同步");
		actionButton.setBackground(null);
		backButton.setVisibility(View.INVISIBLE);
	}

	// Tab order here must match the index mapping in setListeners: with 2 tabs it is course,
	// instruction; with 3 it is course, exam, instruction.
	private void addTabs() {
		if (tabCount == 2) {
			for (int i = 0; i < tabCount; i++) {
				if (i == 0) {
					addCourseTab();
				} else {
					addInstructionTab();
				}
			}
		} else {
			for (int i = 0; i < tabCount; i++) {
				if (i == 0) {
					addCourseTab();
				} else if (i == 1) {
					addExamTab();
				} else if (i == 2) {
					addInstructionTab();
				}
			}
		}
	}

	@Override
	protected void setListeners() {
		studyTypeView.setOnClickListener(this);
		studyNameView.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		// Each tab's position is captured in a final local so the click handler knows which screen
		// to open.
		for (int i = 0; i < bottomLayout.getChildCount(); i++) {
			final int index = i;
			bottomLayout.getChildAt(i).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (tabCount == 2) {
								if (index == 0) {
									openCourseActivity();
								} else {
									openInstructionActivity();
								}
							} else {
								if (index == 0) {
									openCourseActivity();
								} else if (index == 1) {
									openExamActivity();
								} else if (index == 2) {
									openInstructionActivity();
								}
							}
						}
					});

		}
	}

	@Override
	protected void handleMessage() {

	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so every return to this screen starts a fresh upload and
		// reload cycle (type 0, not from the button).
		chapterLoader = new PlayLauncher(SubjectActivity.this);
		startSync(0);
		super.onResume();

	}

	private List<StudyRecord> loadSubjects() {
		return CourseDao.loadSubjects(AppPrefs.getUid());
	}

	@Override
	protected void release() {

	}

	// Handles the clicks registered in setListeners; the tab buttons have their own listeners.
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionButton:
			startSync(1);
			break;
		case R.id.course_new_study_type:
		case R.id.course_new_study_name:
			// With no subject chosen yet, the first in the list is taken as the current one; this
			// assumes subjectList has been loaded.
			if (selectedSubject == null) {
				selectedSubject = subjectList.get(0);
			}
			// A click while the popup is open closes it; otherwise a new popup is built, so it
			// always shows the current list and selection.
			if (subjectPopup == null) {
				subjectPopup = new SubjectChoosePopup(this, subjectList,
						subjectSelectCallback, "use_of_subject");
				subjectPopup.setCurrentSubject(selectedSubject);
				subjectPopup.showAsDropDown(studyNameView);
			} else {
				if (subjectPopup.isShowing()) {
					subjectPopup.dismiss();
				} else {
					subjectPopup = new SubjectChoosePopup(this, subjectList,
							subjectSelectCallback, "use_of_subject");
					subjectPopup.setCurrentSubject(selectedSubject);
					subjectPopup.showAsDropDown(studyNameView);
				}
			}
			break;
		case R.id.course_new_contiue:
			onContinueClicked();
			break;
		default:
			break;
		}
	}

	/**
	 * get course list from server
	 */
	private void requestSubjects() {
		// Shows a blocking dialog until the handler gets 1001 or 1002; a network error takes the
		// same local fallback path as onFailure.
		String regionID = regionInfo.getId();
		showLoadingDialog();
		UserStudyRequest courseRequest = new UserStudyRequest(subjectsCallback,
				this, regionID, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(1002);
					}
				});
		// Tagged with TAG so requests from this screen can be grouped in the shared queue.
		BaseApplication.getInstance().addToRequestQueue(courseRequest, TAG);
	}

	private void showLoadingDialog() {
		loadingDialog = LoadingDialog.show(mContext);
		loadingDialog.setIconCentered(false);
		loadingDialog.setMessage("正在加载...");
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * if loading failed, show an error popup whose button clears the saved
	 * login and returns to region selection
	 */
	private void showLoadError() {
		// The error popup's button logs the user out: it clears the login flag, agent, area and
		// user ids and the stored regions, then returns to region selection.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		View viewRoot = getWindow().getDecorView();
		errorPopup = new LoadingPopup(this);
		errorPopup.showAtLocation(viewRoot, Gravity.CENTER, 0, 0);
		errorPopup.setMessage("获取数据失败，请重新启动！");
		errorPopup.hideSpinner();
		errorPopup.setExitListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorPopup.dismiss();
				AppConfig.getInstance().setLoggedIn(false);
				AppPrefs.setAgentId("");
				AppPrefs.setAreaId("");
				AppPrefs.setUid("");
				AreaDao.clearRegions();
				Intent intent = new Intent(SubjectActivity.this,
						RegionActivity.class);
				startActivity(intent);
			}
		});

	}

	// Needs a non-empty subjectList. The saved subject id is used when it still matches a stored
	// subject; if none is saved, or the lookup returns a record with no study id, the first
	// subject becomes current and its id is saved.
	private void restoreSelectedSubject() {
		if (AppPrefs.getSubjectId().isEmpty()) {
			selectedSubject = subjectList.get(0);
			AppPrefs.setSubjectId(selectedSubject.getStudyId());
		} else {
			selectedSubject = CourseDao.loadSubject(regionId,
					AppPrefs.getSubjectId());
			if (selectedSubject.getStudyId() == null) {
				selectedSubject = subjectList.get(0);
				AppPrefs.setSubjectId(selectedSubject.getStudyId());
			}
		}
		updateSubjectViews(selectedSubject);
	}

	// Fills the dashboard from one subject record; a null record shows the error popup instead.
	private void updateSubjectViews(StudyRecord record) {
		if (record != null) {
			String studyName = record.getStudyName();

			// Names over 7 characters are cut to 6 plus "...", so "ABCDEFGH" shows as "ABCDEF...".
			if (studyName.length() > 7) {
				studyName = studyName.substring(0, 6) + "...";
			}
			studyNameView.setText(studyName);
			needInfoView.setText(record.getStudyNeed());
			timeCountView.setText(record.getUserStudy());
			// get latest play record
			courseDetail = CourseRecordDao.loadLastStudy(AppPrefs.getUid(),
					record.getStudyId());

			// The progress string is read as a percentage. Exactly 100 shows "completed" and
			// disables the button; exactly 0 shows "no records" and hides the recent and time
			// rows; anything between, such as "45.5", enables "continue study".
			float studyProCent = Float
					.valueOf(record.getUserProgress());
			if (studyProCent == 100) {
				continueButton.setText("已完成学习");
				continueButton.setBackgroundColor(getResources().getColor(
						R.color.blue_public));
				nearTagView.setVisibility(View.VISIBLE);
				timeCountView.setVisibility(View.VISIBLE);
				timeCountTagView.setVisibility(View.VISIBLE);
				continueButton.setTextColor(Color.WHITE);
				nearView.setVisibility(View.VISIBLE);
				noHistoryView.setVisibility(View.GONE);
				continueButton.setClickable(false);

			} else if (studyProCent == 0) {
				continueButton.setText("暂无学习记录哦");
				continueButton.setBackgroundColor(getResources().getColor(
						R.color.blue_public));
				continueButton.setTextColor(Color.parseColor("#fcee1b"));
				nearTagView.setVisibility(View.GONE);
				timeCountView.setVisibility(View.GONE);
				timeCountTagView.setVisibility(View.GONE);
				nearView.setVisibility(View.GONE);
				noHistoryView.setVisibility(View.VISIBLE);
				continueButton.setClickable(false);
			} else {
				continueButton.setText("继续学习");
				continueButton
						.setBackgroundResource(R.drawable.course_continue_background);
				nearTagView.setVisibility(View.VISIBLE);
				timeCountView.setVisibility(View.VISIBLE);
				timeCountTagView.setVisibility(View.VISIBLE);
				nearView.setVisibility(View.VISIBLE);
				continueButton.setTextColor(Color.WHITE);
				noHistoryView.setVisibility(View.GONE);
				continueButton.setClickable(true);
			}
			// The circle's second value is 20 whenever local study records exist for the user,
			// else 0; the formatted local time is shown only in that case.
			float weekPointAll = 0;
			if (CourseRecordDao.hasResults(AppPrefs.getUid())) {
				String f = CourseRecordDao.getFormattedTime(
						AppPrefs.getUid(), record.getStudyId());
				studyTimeLenView.setText(f);
				weekPointAll = 20;
			} else {
				studyTimeLenView.setText("--");
			}

			progressCircle.setVaildPoint(studyProCent, weekPointAll);

			// The latest lesson label joins the courseware name and video name, cutting anything
			// over 15 characters to 14 plus "..."; at 0 progress the label is left untouched
			// because it is hidden.
			if (courseDetail != null && studyProCent != 0) {
				String cwareName = courseDetail.getCwareName()
						+ courseDetail.getVideoName();
				if (cwareName.length() > 15) {
					cwareName = cwareName.substring(0, 14) + "...";
				}
				nearView.setText(cwareName);
			} else if (studyProCent != 0) {
				nearView.setText("--");
			}
			dismissLoadingDialog();
			// The prompt request is sent once per subject, only when online and not already sent.
			if (NetUtil.isConnected(this) && !isLoadingInfo) {
				requestInfo();
			}

		} else {
			showLoadError();
		}
	}

	// With a stored last play record, playback resumes from that courseware; otherwise the course
	// list opens.
	private void onContinueClicked() {
		if (courseDetail != null) {
			startPlayer();
		} else {
			openCourseActivity();
		}
	}

	/**
	 * sync study data when online
	 * 
	 * @param type 1 when started from the sync button
	 */
	private void startSync(int type) {
		// When online with local records, they are uploaded first and the subject list is loaded
		// after the upload result arrives. With nothing to upload, type 0 loads subjects directly,
		// while the button shows "no content". When offline, type 0 still loads (and falls back
		// locally), while the button only shows a toast.
		if (NetUtil.isConnected(SubjectActivity.this)) {
			if (CourseRecordDao.hasResults(AppPrefs.getUid())) {
				playerController.showLoading();
				downloader = new CourseSyncManager(this);
				downloader.start();
				downloader.setCallback(downloadCallback);
			} else {
				if (type == 1) {
					playerController.showNoContent();
				} else {
					requestSubjects();
				}
			}
		} else {
			if (type == 1) {
				ToastUtil.show(this, "请连接网络");
			} else {
				requestSubjects();
			}
		}

	}

	// Failures are only logged; no alert is shown, and the flag stays set, so the request is not
	// repeated for this subject.
	private void requestInfo() {
		isLoadingInfo = true;
		StudyPromptRequest infoRequest = new StudyPromptRequest(this,
				selectedSubject, infoCallback, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.info("infoRequest", "requestError");
					}
				});
		BaseApplication.getInstance().addToRequestQueue(infoRequest);

	}

	/**
	 * open course activity
	 */
	private void openCourseActivity() {
		// The subject extra is added only when one is selected, so the course screen can open with
		// no subject.
		Bundle b = null;
		if (selectedSubject != null) {
			b = new Bundle();
			b.putSerializable("subject", selectedSubject);
		}
		Intent intent = new Intent(mContext, CourseActivity.class);
		if (b != null) {
			intent.putExtras(b);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
	}

	/**
	 * open examActivity
	 */
	private void openExamActivity() {
		// Unlike the course screen, the exam and instruction screens always get both extras, even
		// when selectedSubject is still null.
		Bundle b = new Bundle();
		b.putSerializable("region", regionInfo);
		b.putSerializable("subject", selectedSubject);
		Intent i = new Intent(mContext, SelectExamActivity.class);
		i.putExtras(b);
		startActivity(i);
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);

	}

	/**
	 * open instructionActivity
	 */
	private void openInstructionActivity() {
		Bundle b = new Bundle();
		b.putSerializable("region", regionInfo);
		b.putSerializable("subject", selectedSubject);
		Intent i = new Intent(mContext, InstrutionActivity.class);
		i.putExtras(b);
		startActivity(i);
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
	}

	/**
	 * show alert dialog
	 * 
	 * @param statusTitle
	 * @param statusMessage
	 */
	private void showAlertDialog(String statusTitle, String statusMessage,
			String isExam) {
		// The dialog is shown before its contents are set; the title, message and icon fill it
		// after it is visible.
		final MessageDialog messageDialog = new MessageDialog(this);
		messageDialog.show();
		messageDialog.setTitle(statusTitle);
		messageDialog.setMessage(statusMessage);
		// Math.random() * 3 + 1 is in [1, 4), so the cast gives 1, 2 or 3 with equal chance, one
		// per alert image.
		int id = (int) (Math.random() * 3 + 1);
		if (id == 1) {
			messageDialog.setIconResource(R.drawable.alert_img1);
		} else if (id == 2) {
			messageDialog.setIconResource(R.drawable.alert_img2);
		} else {
			messageDialog.setIconResource(R.drawable.alert_img3);
		}
		messageDialog.getCloseView().setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						messageDialog.dismiss();
					}
				});
		// The exam link works only when the status allows an exam (anything but "0"); otherwise
		// clicking it does nothing.
		if (!isExam.equals("0")) {
			messageDialog.getExamView().setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							messageDialog.dismiss();
							openExamActivity();
						}
					});
		}
	};

	/**
	 * start playactivity
	 */
	private void startPlayer() {
		// The chapter list is read from the database on a worker thread; the 3001 message
		// dismisses the progress dialog and opens the player on the main thread.
		ProgressHelper.show(mContext, "正在启动播放器,请稍后");
		new Thread(new Runnable() {
			@Override
			public void run() {
				playList = CourseDao.loadChapters(courseDetail.getCwId());
				handler.sendEmptyMessage(3001);
			}
		}).start();
	}

	// Called by the subject popup; closed subjects are refused with a toast and change nothing. An
	// accepted pick is saved as the preferred subject and allows a new prompt request.
	private ResultHandler<StudyRecord> subjectSelectCallback = new ResultHandler<StudyRecord>() {
		public void handle(StudyRecord studyRecord) {
			if (DateUtils.isStillValid(studyRecord)) {
				isLoadingInfo = false;
				selectedSubject = studyRecord;
				AppPrefs.setSubjectId(studyRecord.getStudyId());
				updateSubjectViews(studyRecord);
			} else {
				ToastUtil.show(SubjectActivity.this, "该课程已关闭");
			}
		}
	};

	// Upload results from CourseSyncManager; both outcomes go through the handler because the
	// callback thread isn't shown to be the main thread.
	private PromptCallback<Map<String, String>> downloadCallback = new PromptCallback<Map<String, String>>() {

		@Override
		public void onSuccess(Map<String, String> resultMap) {

			handler.sendEmptyMessage(MSG_RELOAD);
		}

		@Override
		public void onFailure() {

			handler.sendEmptyMessage(MSG_RETRY);
		}

	};

	// On success the list is stored here, before the handler message, so restoreSelectedSubject
	// finds it.
	private PromptCallback<List<StudyRecord>> subjectsCallback = new PromptCallback<List<StudyRecord>>() {

		@Override
		public void onSuccess(List<StudyRecord> result) {
			subjectList = result;
			handler.sendEmptyMessage(1001);
		}

		@Override
		public void onFailure() {
			handler.sendEmptyMessage(1002);
		}
	};
	// The status is stored before 4001 is posted because the handler reads infoData rather than
	// the message.
	private PromptCallback<ExamStatus> infoCallback = new PromptCallback<ExamStatus>() {

		@Override
		public void onSuccess(ExamStatus result) {
			infoData = result;
			handler.sendEmptyMessage(4001);
		}

		@Override
		public void onFailure() {
			Logger.info("infoCallback", "infoCallback fail");
		}

	};

	// Each tab gets weight 1, so two or three tabs split the bottom bar equally; tabCount is
	// passed to the button as well.
	private void addCourseTab() {
		MenuItem menuItem = new MenuItem();
		menuItem.setName("课程选择");
		menuItem.setDrawable(R.drawable.course_item_icon);
		SubjectBottomButton bottomButton = new SubjectBottomButton(this,
				tabCount);
		bottomButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		bottomButton.setIcon(menuItem);
		bottomLayout.addView(bottomButton);

	}

	private void addExamTab() {
		MenuItem menuItem = new MenuItem();
		menuItem.setName("考       试");
		menuItem.setDrawable(R.drawable.exam_item_icon);
		SubjectBottomButton bottomButton = new SubjectBottomButton(this,
				tabCount);
		bottomButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		bottomButton.setIcon(menuItem);
		bottomLayout.addView(bottomButton);

	}

	private void addInstructionTab() {
		MenuItem menuItem = new MenuItem();
		menuItem.setName("培训说明");
		menuItem.setDrawable(R.drawable.explain_icon);
		SubjectBottomButton bottomButton = new SubjectBottomButton(this,
				tabCount);
		bottomButton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));
		bottomButton.setIcon(menuItem);
		bottomLayout.addView(bottomButton);

	}

	// Dismissing the loading dialog here keeps it from staying attached to the window of a
	// finished activity.
	@Override
	protected void onDestroy() {
		dismissLoadingDialog();
		super.onDestroy();
	}

}
