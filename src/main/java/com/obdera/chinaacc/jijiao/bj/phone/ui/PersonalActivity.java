/*
 * Builds the personal-center screen. Each onResume reloads the stored avatar, user name, study
 * days and version label, then asks the server for an offline message count. Taps on the rows open
 * other screens, show a call prompt, run an update check that needs both network and storage
 * permission, or ask to confirm logout. Updates from the push-history content observer and from
 * the Volley response both reach the views only through messageHandler, which shows or hides the
 * two red dots by message code. The activity adds itself to the application's activity list in
 * init and removes itself in onDestroy, and logout walks that list to close other screens.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.widget.DialogUtil;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;
import com.obdera.chinaacc.jijiao.bj.phone.util.ClickThrottle;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.chinaacc.jijiao.bj.phone.util.ImageHelper;
import com.obdera.chinaacc.jijiao.bj.phone.util.PhoneCallUtil;
import com.obdera.chinaacc.jijiao.bj.phone.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.jijiao.bj.phone.jpush.MsgActivity;
import com.obdera.chinaacc.jijiao.bj.phone.jpush.NewMsgContentObserver;
import com.obdera.chinaacc.jijiao.bj.phone.view.Circle;
import com.obdera.chinaacc.jijiao.bj.phone.view.ConfirmWithCancelDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.DeleteConfirmDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.PhotoSourceDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.RedPointImageView;
import com.obdera.dlpermison.permison.callback.PermissionCallback;
import com.obdera.dlpermison.permison.dialog.PermissionDialog;
import com.obdera.download.down.DownloadService;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.update.UpdateManager;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人界面
 */
public class PersonalActivity extends BaseActivity {

	private RelativeLayout userInfoLayout, callBackLayout, updateLayout, aboutLayout, settingLayout;
	private TextView loginOutButton, versionText;
	/**
	 * Application object cast to ModelApplication; its activity list is shared with other screens,
	 * and logout walks it to finish them.
	 */
	private ModelApplication app;
	private Circle userCircle;
	private LinearLayout userServiceLayout, userPhoneLayout;
	private ImageView msgButton;
	private TextView userNameText;
	private TextView courseCloseText;
	private ImageView userAvatar;
	/**
	 * Red dot driven by message code 666: it is shown when the offline count string is anything
	 * other than "0".
	 */
	private RedPointImageView zxdyPoint;
	/**
	 * Bitmap loaded for the current stored name; it is null when nothing is stored, and in that
	 * case setAvatar hides userCircle.
	 */
	private Bitmap avatarBitmap;
	private ImageView msgPointImage;
	/**
	 * Kept in a field so that onDestroy can unregister the same instance that handleMessage
	 * registered.
	 */
	private NewMsgContentObserver msgObserver;

	// 存储权限和拍摄权限申请
	public final String[] storagePermissions = new String[] {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Passed to PermissionDialog before the camera intent is launched; storagePermissions guards
	 * the update check instead.
	 */
	public final String[] cameraPermissions = new String[] {
			Manifest.permission.CAMERA };

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_layout);
	}

	@Override
	protected void init() {
		// The cast requires the application class to be ModelApplication. Adding this activity to
		// the list lets logout finish it along with the other screens.
		app = (ModelApplication) getApplication();
		app.getActivityList().add(this);
	}

	@Override
	protected void findViews() {
		userInfoLayout = (RelativeLayout) findViewById(R.id.personal_user_info);
		callBackLayout = (RelativeLayout) findViewById(R.id.personal_call_back);
		updateLayout = (RelativeLayout) findViewById(R.id.personal_update);
		aboutLayout = (RelativeLayout) findViewById(R.id.personal_about);
		settingLayout = (RelativeLayout) findViewById(R.id.personal_setting);
		versionText = (TextView) findViewById(R.id.personal_version);
		loginOutButton = (TextView) findViewById(R.id.personal_login_out);
		userCircle = (Circle) findViewById(R.id.user_circle);
		userServiceLayout = (LinearLayout) findViewById(R.id.user_service_layout);
		userPhoneLayout = (LinearLayout) findViewById(R.id.user_phone_layout);
		userNameText = (TextView) findViewById(R.id.user_name_text);
		courseCloseText = (TextView) findViewById(R.id.user_course_close);
		msgButton = (ImageView) findViewById(R.id.user_msg_btn);
		msgPointImage = (ImageView) findViewById(R.id.user_msg_point);
		userAvatar = (ImageView) findViewById(R.id.user_image);
		zxdyPoint = (RedPointImageView) findViewById(R.id.iv_zxdy);
	}

	@Override
	protected void setListeners() {
		msgButton.setOnClickListener(this);
		userInfoLayout.setOnClickListener(this);
		callBackLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		loginOutButton.setOnClickListener(this);
		userAvatar.setOnClickListener(avatarClickListener);
		userServiceLayout.setOnClickListener(this);
		userPhoneLayout.setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {
		// Overriding onChange makes every change under the push-history URI re-run updateMsg,
		// which reports to messageHandler.
		msgObserver = new NewMsgContentObserver(this, messageHandler) {
			@Override
			public void onChange(boolean selfChange) {
				updateMsg(PersonalActivity.this, messageHandler);
			}
		};

		// Runs once straight away so the message dot matches the existing history before any
		// change notification arrives.
		msgObserver.updateMsg(this, messageHandler);
		// notifyForDescendants is true, so changes to child URIs under the history URI also
		// trigger onChange.
		getContentResolver().registerContentObserver(
				JPushHistoryContentProvider.URI_JPUSH_HISTORY, true,
				msgObserver);
	}

	@Override
	protected void onResume() {
		// 读取头像的到bitmap并且设置给头像
		avatarBitmap = ImageHelper.getInstance().loadBitmap(AppPrefs.getName(),
				mContext);
		setAvatar(avatarBitmap);
		// getStudyDays falls back to 29 when no usable end date exists, so the label reads "29 天"
		// in that case.
		String dayString = String.valueOf(getStudyDays());
		String name = AppPrefs.getName();
		// A null stored name shows a generic greeting in place of the name.
		if (name == null) {
			setUserName("学员，你好!");
		} else {
			setUserName(name);
		}
		setCourseCloseText(dayString + " 天");
		versionText.setText("V" + AppUtils.getVersionName(mContext));
		super.onResume();
		// Runs on every resume, so the offline-message dot is refreshed each time the screen comes
		// back to the front.
		checkOfflineMessages();
	}

	@Override
	protected void release() {

	}

	/*
	 * 事件处理
	 */
	@Override
	public void onClick(View view) {
		// Handles the views given `this` in setListeners; the avatar has its own listener and
		// never reaches this switch.
		switch (view.getId()) {
		case R.id.user_msg_btn:
			openActivity(MsgActivity.class);
			break;
		case R.id.user_service_layout:
			openActivity(ChatWebActivity.class);
			break;
		case R.id.user_phone_layout:
			showCallDialog();
			break;
		case R.id.personal_user_info:
			openActivity(PersonalInfoActivity.class);
			break;
		case R.id.personal_call_back:
			openActivity(FeedBackActivity.class);
			break;
		case R.id.personal_update:
			if (!ClickThrottle.isWithinInterval(1500)) {
				checkForUpdate();
			}
			break;
		case R.id.personal_about:
			openActivity(AboutActivity.class);
			break;
		case R.id.personal_setting:
			openActivity(SettingActivity.class);
			break;
		case R.id.personal_login_out:
			logout();
			break;
		default:
			break;
		}
	}

	/**
	 * @Description: 打开activity
	 */
	private void openActivity(Class<?> targetActivity) {
		Intent it = new Intent();
		it.setClass(mContext, targetActivity);
		startActivity(it);
		// The enter animation slides the new screen in from the left.
		overridePendingTransition(R.anim.anim_left_in, 1);
	}

	private void logout() {
		// Nothing in the session changes unless the user presses the confirm button.
		new ConfirmWithCancelDialog(this).setTitle("您真的要退出吗?")
				.setConfirm("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 注销本地极光推送
						unbindJPush();
						// RegionActivity is started before the loop finishes the older screens, so
						// a screen stays on top.
						Intent intent = new Intent(mContext,
								RegionActivity.class);
						startActivity(intent);
						AppConfig.getInstance().setLogin(false);
						// The bound is size() - 1, so the last entry in the list is not finished
						// here; with three entries, only indexes 0 and 1 are finished.
						for (int i = 0; i < app.getActivityList().size() - 1; i++) {
							Logger.info(
									"info",
									"------------>className:"
											+ ((Activity) app.getActivityList().get(i))
													.getLocalClassName());
							((Activity) app.getActivityList().get(i)).finish();
						}
						// Auto-login is cleared in addition to the login flag set above.
						AppConfig.getInstance().setAutoLogin(false);
						// 结束下载的service
						Intent serviceIntent = new Intent(mContext,
								DownloadService.class);
						// Stops the download service once the session has ended.
						mContext.stopService(serviceIntent);
					}
				}).show2();
	}

	/**
	 * 选择上传图片
	 */
	private void showAvatarDialog() {
		// The camera item goes through the permission request and the gallery item opens the
		// picker; each runs before the DismissClickListener base handling.
		PhotoSourceDialog dialog = new PhotoSourceDialog(this);
		dialog.setCancel("取消", null)
				.setItems(new PhotoSourceDialog(this).new DismissClickListener() {
					@Override
					public void onClick(View item) {
						switch (item.getId()) {
						case R.id.camera:
							requestCameraPermission();
							break;
						case R.id.select:
							openGallery();
							break;
						}
						// The base onClick runs after the switch for every item, including any id
						// the switch does not match.
						super.onClick(item);
					}
				}, "拍照", "从相册中选择").show2();
	}

	/**
	 * 拍摄权限申请
	 */
	final void requestCameraPermission() {
		// The camera starts only in onGranted; if permission is refused, a toast is shown and
		// nothing else happens.
		PermissionDialog.requestPermissions(PersonalActivity.this,
				new PermissionCallback() {
					@Override
					public void onGranted() {
						openCamera();
					}

					@Override
					public void onDenied() {
						ToastUtil.show(getBaseContext(),
								R.string.open_camera_fail);
					}
				}, getString(R.string.request_camera_title),
				getString(R.string.request_camera_msg), cameraPermissions);
	}

	// 打开相机
	public void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 9528 is matched in onActivityResult together with the gallery's 28.
		startActivityForResult(intent, 9528);
	}

	// 相册
	public void openGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The chooser lets the user pick which app supplies the image; request code 28 brings the
		// result back here.
		startActivityForResult(Intent.createChooser(intent, "Select Picture"),
				28);

	}

	/**
	 * start的时候定义的请求码，当要识别来自于那个startActivityForResult时使用
	 * requestCode：startActivity的时候启动的activity
	 * resultCode：通常使用resultCode来识别是从哪个Activity返回的(在接收resultCode之前，要先匹配requestCode)
	 * data:接收dstActivity返回的值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns before any decoding, so the current avatar stays.
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		switch (requestCode) {
		// Both sources share one path: ImageHelper decodes the returned Intent under the current
		// name, and the result goes straight to setAvatar.
		case 28:
		case 9528:
			bitmap = ImageHelper.getInstance().decodeIntentImage(
					AppPrefs.getName(), data, mContext);
			setAvatar(bitmap);
			// The toast is shown even when decoding returned null; in that case setAvatar hides
			// the circle and the image does not change.
			ToastUtil.show(this, "头像上传成功！");
			break;
		}
	}

	/**
	 * 计算天数，无日期或结果为负时返回29
	 */
	private int getStudyDays() {
		// 获得学习的课程
		StudyRecord studyRecord = CourseDao.loadSubject(AppPrefs.getUid(),
				AppPrefs.getSubjectId());
		// 获取课程日期
		String endDateStr = CourseDao.loadSubjectEndDate(AppPrefs.getUid(),
				studyRecord.getStudyId());
		// 29 is the fallback for a missing end date or a negative difference. If daysBetween
		// yields 10 the method returns 10, and a result of -3 returns 29.
		int days = 29;

		// The parse only runs for a non-empty string; a null value also enters this branch,
		// because "".equals(null) is false.
		if (!"".equals(endDateStr)) {
			// 解析日期
			Date endDate = DateUtils.parseDate(endDateStr, "yyyy/MM/dd");
			// 计算与当前日期相差的天数
			days = DateUtils.daysBetween(new Date(), endDate);

			if (days < 0) {
				return 29;
			} else {
				return days;
			}
		}
		return 29;
	}

	/**
	 * 检查更新
	 */
	private void checkForUpdate() {
		// With no network, a toast is shown and the permission prompt is never reached.
		if (NetUtil.isNetworkAvailable(this)) {
			requestUpdatePermission();
		} else {
			ToastUtil.show(mContext, "请连接网络");
		}
	}

	/**
	 * 存储权限申请
	 */
	private void requestUpdatePermission() {
		// Storage permission is asked first; startUpdate is reached only from onGranted.
		PermissionDialog.requestPermissions(PersonalActivity.this,
				new PermissionCallback() {
					@Override
					public void onGranted() {
						startUpdate();
					}

					@Override
					public void onDenied() {
						ToastUtil.show(getBaseContext(),
								R.string.request_storage_fail);
					}
				}, getString(R.string.request_storage_title_hint),
				getString(R.string.request_storage_hint), storagePermissions);
	}

	/**
	 * 更新
	 */
	private void startUpdate() {
		UpdateManager update = new UpdateManager(this, "SETTING");
		update.checkUpdate();
	}

	/**
	 * 设置用户昵称
	 */
	public void setUserName(String name) {
		userNameText.setText(name);
	}

	/**
	 * 设置学习时间
	 */
	public void setCourseCloseText(String time) {
		courseCloseText.setText(time);
	}

	/**
	 * 设置头像
	 */
	public void setAvatar(Bitmap avatar) {
		Bitmap newBitmap = null;
		// A null bitmap leaves the image view as it is and hides userCircle.
		if (avatar != null) {
			// 设置为圆角矩形头像
			newBitmap = ImageHelper.getInstance().toRoundedCorners(avatar);
			userAvatar.setImageBitmap(newBitmap);
		} else {
			userCircle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 显示拨打电话提示信息
	 */
	private void showCallDialog() {
		// The dialog is shown before its views are fetched and relabelled: cancelView becomes the
		// call action and deleteView becomes cancel, and the listeners below follow those new
		// roles.
		final DeleteConfirmDialog dialog = new DeleteConfirmDialog(this);
		DialogUtil.show(dialog);
		DeleteConfirmDialog.DeleteConfirmView view = dialog.getConfirmView();
		view.cancelView.setText("呼叫");
		view.deleteView.setText("取消");
		view.messageView.setText("拨打010-00000000咨询");
		view.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed after the call has been started.
				PhoneCallUtil.call(PersonalActivity.this, "010-00000000");
				DialogUtil.dismiss((DialogInterface) dialog);
			}
		});
	}

	/**
	 * A separate listener, so that avatar taps open the photo-source dialog without going through
	 * onClick.
	 */
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showAvatarDialog();
		}
	};
	/**
	 * Built with no Looper argument during field initialisation, so it runs on the thread that
	 * created the activity. Codes 9876 and 6576 show and hide the message dot, and 666 carries the
	 * offline count as a String in obj.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 9876:
				// 显示消息红点
				if (msgPointImage != null) {
					msgPointImage.setVisibility(View.VISIBLE);
				}
				break;
			case 6576:
				// 隐藏消息红点
				if (msgPointImage != null) {
					msgPointImage.setVisibility(View.GONE);
				}
				break;
			case 666:
				// 离线消息数
				if (zxdyPoint != null) {
					// obj must be a String: "0" hides the dot, and any other value, such as "3",
					// shows it.
					if (((String) msg.obj).equals("0")) {
						zxdyPoint.setPointVisible(false);
					} else {
						zxdyPoint.setPointVisible(true);
					}
				}
				break;

			default:
				break;
			}
		};
	};

	// 注销极光推送
	private void unbindJPush() {
		Logger.info("JPUsh", "unBindAlias");
		// Setting an empty alias and an empty tag set replaces this device's push alias and tags
		// on logout.
		JPushInterface.setAlias(mContext, "", null);
		// 销毁
		JPushInterface.setTags(mContext, new HashSet<String>(), null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing itself keeps the shared list from holding a destroyed activity that logout
		// would then finish.
		app.getActivityList().remove(this);
		if (msgObserver != null) {
			// Unregistering stops change callbacks from reaching a destroyed activity.
			getContentResolver().unregisterContentObserver(msgObserver);
		}
	}

	private void checkOfflineMessages() {
		Map<String, String> map = new HashMap<String, String>();
		final String uid = AppPrefs.getUid();
		final String deviceId = DeviceUtil.getDeviceId(this);
		// The sign is the MD5 of a fixed prefix, the uid, the device id and a fixed suffix,
		// concatenated in that order; changing the order changes the hash.
		final String pkey = Md5Utils.md5(("YOUR_SIGN_PREFIX" + uid
				+ deviceId + "YOUR_SIGN_SUFFIX"));
		map.put("uid", uid);
		map.put("deviceID", deviceId);
		map.put("sign", pkey);
		// Builds the GET URL from the uid, deviceID and sign entries in the map.
		String url = HttpUtils.buildUrl(
				"http://api.example/interface/countOfflineMsg.shtm", map);
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String json = response;
						try {
							JSONObject jsonObject = new JSONObject(json);
							String status = jsonObject.getString("status");
							// Status "1" passes the data field on as the count; any other status
							// sends "0", which hides the dot.
							if ("1".equals(status)) {
								String data = jsonObject.getString("data");
								Message message = new Message();
								message.what = 666;
								message.obj = data;
								messageHandler.sendMessage(message);
							} else {
								Message message = new Message();
								message.what = 666;
								message.obj = "0";
								messageHandler.sendMessage(message);
							}
						} catch (JSONException e) {
							System.out.print("e--->" + e.toString());
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error is treated as a count of "0", which hides the dot.
						Logger.info(TAG, "获取失败" + error.toString());
						Message message = new Message();
						message.what = 666;
						message.obj = "0";
						messageHandler.sendMessage(message);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(stringRequest, null);
	}

}
