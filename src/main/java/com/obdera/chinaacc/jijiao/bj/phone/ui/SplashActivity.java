/*
 * Gates app start behind privacy consent, then decides whether the user can skip straight into the
 * main screen. Consent comes first: refusing the first dialog shows a second one, and refusing
 * that restarts the app. After consent the optional permission request runs, and then enterApp
 * does the routing. Auto-login is tried only when the version is unchanged, a region is stored for
 * the agent, a saved login item exists and auto-login is enabled. It signs a login URL and checks
 * it online through Volley requests, or reuses cached uid data when offline; every other outcome
 * lands on RegionActivity. Delayed steps travel as delayedHandler messages (0 runs requestLogin,
 * 200 opens RegionActivity, 201 runs requestFreeLogin), and each successful path stores uid data
 * and opens TabMainActivity with the region.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.j;
import com.obdera.analytics.AnalyticsHelper;
import com.obdera.base.common.utils.AppRestarter;
import com.obdera.base.common.util.DelayedHandler;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.Category;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.ProfileField;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.model.SubjectInfo;
import com.obdera.chinaacc.jijiao.bj.phone.request.ResponseParser;
import com.obdera.chinaacc.jijiao.bj.phone.service.AreaDao;
import com.obdera.chinaacc.jijiao.bj.phone.service.DatabaseUpgrader;
import com.obdera.chinaacc.jijiao.bj.phone.service.JpushService;
import com.obdera.chinaacc.jijiao.bj.phone.service.LocalDataStore;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.dlpermison.permison.callback.LinkClickListener;
import com.obdera.dlpermison.permison.callback.PermissionCallback;
import com.obdera.dlpermison.permison.dialog.PermissionDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseSplashActivity;
import com.obdera.frame.analysis.LaunchReporter;
import com.obdera.frame.crypto.CryptoUtil;
import com.obdera.frame.crypto.HexUtils;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.core.FrameSession;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseSplashActivity {
	/**
	 * Account list from the first login response; more than one entry makes handleLoginResult send
	 * a second, multi-account request.
	 */
	private List<Category> users;
	/**
	 * Saved login item matched by findSelectedAgent; enterApp uses its subject type as the base
	 * address of loginUrl.
	 */
	private SubjectInfo selectedAgent;
	/**
	 * Filled by loadRegion and passed to TabMainActivity as the "region" extra; stays null when
	 * agentId is empty.
	 */
	private Region region;
	/**
	 * Created in handleMessage(); sendDelayedMessage and the tourist refusal dereference it, so
	 * that hook must have run before either is used.
	 */
	private DelayedHandler delayedHandler;
	private TextView versionText;
	/**
	 * Read from AppConfig in init; while it is empty, loadRegion and findSelectedAgent both return
	 * null, which routes the user to region selection.
	 */
	private String agentId = "";
	/**
	 * Empty until enterApp builds it; requestLogin and requestFreeLogin both send GET requests to
	 * this same address.
	 */
	private String loginUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.splash_layout);
	}

	@Override
	protected void init() {
		super.init();
		agentId = AppConfig.getInstance().getAgentId();
		setDatabaseUpgrader(new DatabaseUpgrader(this.mContext));
	}

	@Override
	protected void findViews() {
		versionText = (TextView) findViewById(R.id.versionText);
		versionText.setText("版本：V" + AppUtils.getVersionName(mContext));
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void handleMessage() {
		/** 处理延时操作 */
		delayedHandler = new DelayedHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				handleMessageResult(msg);
				return false;
			}
		});
	}

	/**
	 * Dispatches delayed message codes; a null message or any other code does nothing.
	 */
	private void handleMessageResult(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
		case 0:
			requestLogin();
			break;
		case 200:
			openActivity(RegionActivity.class, null);
			break;
		case 201:
			requestFreeLogin();
			break;
		}
	}

	/**
	 * Any failure (null stream, unparsable body or a Volley error) falls back to region selection
	 * with no delay, so the user is never left on the splash screen.
	 */
	private void requestLogin() {
		// 0 为 GET 请求
		j request = new j(0, loginUrl,
				new Response.Listener() {
					public void handleStream(InputStream inputStream) {
						if (inputStream != null) {
							Map<String, Object> map = ResponseParser
									.parseUserList(inputStream);
							if (map != null) {
								handleLoginResult(map);
							} else {
								// 解析出错
								sendDelayedMessage(200, 0);
							}
						} else {
							// 服务器未返回数据
							sendDelayedMessage(200, 0);
						}
					}

					@Override
					public void onResponse(Object response) {
						// The response object is cast to InputStream before parsing.
						handleStream((InputStream) response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.getMessage() != null) {
							Log.d(TAG, error.getMessage());
						}
						// 请求失败
						sendDelayedMessage(200, 0);
					}
				});
		Logger.debug(TAG, "getLogin");
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Same URL as requestLogin, but the body is parsed as exam info and judged by
	 * handleFreeLoginResult, with the same fallback to region selection.
	 */
	private void requestFreeLogin() {
		j request = new j(0, loginUrl,
				new Response.Listener() {
					public void handleStream(InputStream inputStream) {
						if (inputStream != null) {
							Map<String, String> map = ResponseParser
									.parseExamInfo(inputStream);
							if (map != null) {
								handleFreeLoginResult(map);
							} else {
								// 解析出错
								sendDelayedMessage(200, 0);
							}
						} else {
							// 服务器未返回数据
							sendDelayedMessage(200, 0);
						}
					}

					@Override
					public void onResponse(Object response) {
						handleStream((InputStream) response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && error.getMessage() != null) {
							Log.d(TAG, error.getMessage());
						}
						// 请求失败
						sendDelayedMessage(200, 0);
					}
				});
		Logger.debug(TAG, "getFreeLogin");
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * Needs code "0". With two or more accounts it asks the multi-account endpoint to resolve
	 * them; with zero or one, the isPay and OpenCourse flags of this response decide directly. For
	 * example, a single account with isPay "1", OpenCourse "1" and MemberID "" leads to saveUserId
	 * only, and then TabMainActivity.
	 */
	private void handleLoginResult(Map<String, Object> map) {
		if ("0".equals(map.get("code"))) {
			users = (List<Category>) map.get("users");
			if (users != null && users.size() > 1) {
				if (NetUtil.isNetworkAvailable(mContext)) {
					Map<String, String> params = new HashMap<String, String>();
					// The same second-precision timestamp goes into both Pkey and Ptime, so the
					// two must come from one value.
					String pTime = DateUtils.formatDate(new Date(),
							"yyyy-MM-dd HH:mm:ss");
					// Pkey is the MD5 of a fixed prefix followed by agentId, user id, member id
					// and the timestamp, concatenated in that order.
					params.put("Pkey", Md5Utils.md5("PKEY_SALT_PLACEHOLDER" + agentId
							+ AppConfig.getInstance().getUserId()
							+ AppConfig.getInstance().getMemberId() + pTime));
					params.put("Ptime", pTime);
					params.put("agentID", agentId);
					params.put("driverID", DeviceUtil.getDeviceId(mContext));
					params.put("UID", AppConfig.getInstance().getUid());
					params.put("UserID", AppConfig.getInstance().getUserId());
					params.put("MemberID", AppConfig.getInstance()
							.getMemberId());
					String requestUrl = HttpUtils
							.buildUrl(
									"https://api.example/MobileApi/jxjyLogin/LoginForManyAccounts",
									params);
					j request = new j(
							0, requestUrl,
							new Response.Listener() {
								public void handleStream(InputStream inputStream) {
									if (inputStream != null) {
										Map<String, String> map = ResponseParser
												.parseUserInfo(inputStream);
										if (map != null) {
											// The cache is cleared once the body parses, before
											// the code is checked, so a rejected login also clears
											// it.
											FrameSession
													.clearCache(mContext);
											// Three gates must all pass: code "0", isPay "1",
											// OpenCourse "1". Failing any one of them opens region
											// selection.
											if ("0".equals(map.get("code"))) {
												if ("1"
														.equals(map
																.get("isPay"))) {
													if ("1".equals(map.get("OpenCourse"))) {
														// A non-empty MemberID stores both ids; otherwise
														// only the uid is saved and the member id already in
														// AppConfig is left unchanged.
														if (map.get("MemberID") != null
																&& !map.get(
																		"MemberID")
																		.equals("")) {
															saveLoginInfo(
																	map.get("uid"),
																	map.get("MemberID"));
														} else {
															saveUserId(map
																	.get("uid"));
														}
														Bundle bundle = new Bundle();
														bundle.putSerializable(
																"region",
																region);
														openActivity(
																TabMainActivity.class,
																bundle);
													} else {
														sendDelayedMessage(200,
																0);
													}
												} else {
													sendDelayedMessage(200, 0);
												}
											} else {
												sendDelayedMessage(200, 0);
											}
										} else {
											sendDelayedMessage(200, 0);
										}
									} else {
										sendDelayedMessage(200, 0);
									}
								}

								@Override
								public void onResponse(Object response) {
									handleStream((InputStream) response);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									if (error != null
											&& error.getMessage() != null) {
										Log.d(TAG, error.getMessage());
									}
									sendDelayedMessage(200, 0);
								}
							});
					Logger.debug(TAG, "getLogin");
					BaseApplication.getInstance().addToRequestQueue(request, TAG);
				} else {
					// Without network the multi-account request is skipped and the user picks a
					// region instead.
					sendDelayedMessage(200, 0);
				}
			} else {
				// This map holds Object values, so uid and MemberID are cast to String here.
				if ("1".equals(map.get("isPay"))) {
					if ("1".equals(map.get("OpenCourse"))) {
						if (map.get("MemberID") != null
								&& !map.get("MemberID").equals("")) {
							saveLoginInfo((String) map.get("uid"),
									(String) map.get("MemberID"));
						} else {
							saveUserId((String) map.get("uid"));
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("region", region);
						openActivity(TabMainActivity.class, bundle);
					} else {
						sendDelayedMessage(200, 0);
					}
				} else {
					sendDelayedMessage(200, 0);
				}
			}
		} else {
			sendDelayedMessage(200, 0);
		}
	}

	/**
	 * Applies the same code, isPay and OpenCourse gates as the single-account branch of
	 * handleLoginResult.
	 */
	private void handleFreeLoginResult(Map<String, String> map) {
		if ("0".equals(map.get("code"))) {
			if ("1".equals(map.get("isPay"))) {
				if ("1".equals(map.get("OpenCourse"))) {
					if (map.get("MemberID") != null
							&& !map.get("MemberID").equals("")) {
						saveLoginInfo((String) map.get("uid"),
								(String) map.get("MemberID"));
					} else {
						saveUserId((String) map.get("uid"));
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("region", region);
					openActivity(TabMainActivity.class, bundle);
				} else {
					sendDelayedMessage(200, 0);
				}
			} else {
				sendDelayedMessage(200, 0);
			}
		} else {
			sendDelayedMessage(200, 0);
		}

	}

	@Override
	protected void onSplashReady() {
		// The two placeholders in the message are replaced with the ACC_SERVICE and PRIVACY_POLICY
		// entries from the configuration properties.
		if (!AppConfig.getInstance().isPrivacyAccepted()) {
			// 如果没有同意过《隐私政策》，则显示《隐私政策》授权提示
			String msg = getString(R.string.show_privacy_msg)
					.replace(
							"@ACC_SERVICE@",
							ConfigManager.getInstance().getProperties()
									.getProperty("ACC_SERVICE"))
					.replace(
							"@PRIVACY_POLICY@",
							ConfigManager.getInstance().getProperties()
									.getProperty("PRIVACY_POLICY"));
			PermissionDialog.showPrivacyDialog(this, "",
					getString(R.string.guide_privacy_content,
							getString(R.string.app_name)), msg,
					new PermissionDialog.PrivacyDialogListener() {
						@Override
						public void onAgree() {
							// 同意继续步骤
							AppConfig.getInstance().setPrivacyAccepted(true);
							if (ModelApplication.getInstance() != null) {
								((ModelApplication) ModelApplication
										.getInstance()).initServices();
							}
							checkPermissionsAndEnter();
						}

						@Override
						public void onRefuse() {
							// 游客或强退模式
							showTouristPrivacyDialog();
						}
					}, new LinkClickListener() {
						@Override
						public void onLinkClick(String linkUrl) {
							// 处理链接点击事件，比如根据 linkUrl 打开相应的网页页面
							if (!TextUtils.isEmpty(linkUrl)) {
								PrivacyPolicyWebViewActivity.start2(
										SplashActivity.this, linkUrl);
							}
						}
					});
		} else {
			enterApp();
		}
	}

	/**
	 * Agreeing behaves like the first dialog. Refusing shows a hint and restarts the app through
	 * AppRestarter after 800 ms, which leaves time for the toast to appear.
	 */
	private void showTouristPrivacyDialog() {
		String msg = getString(R.string.show_privacy_tourist)
				.replace(
						"@ACC_SERVICE@",
						ConfigManager.getInstance().getProperties()
								.getProperty("ACC_SERVICE"))
				.replace(
						"@PRIVACY_POLICY@",
						ConfigManager.getInstance().getProperties()
								.getProperty("PRIVACY_POLICY"));
		PermissionDialog.showConfirmDialog(this, msg,
				new PermissionDialog.PrivacyDialogListener() {
					@Override
					public void onAgree() {
						// 同意继续步骤
						AppConfig.getInstance().setPrivacyAccepted(true);
						if (ModelApplication.getInstance() != null) {
							((ModelApplication) ModelApplication.getInstance())
									.initServices();
						}
						checkPermissionsAndEnter();
					}

					@Override
					public void onRefuse() {
						ToastUtil.show(SplashActivity.this,
								R.string.privacy_policy_deny_hint);
						delayedHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								AppRestarter.restart(SplashActivity.this);
							}
						}, 800);
					}
				}, new LinkClickListener() {
					@Override
					public void onLinkClick(String linkUrl) {
						// 处理链接点击事件，比如根据 linkUrl 打开相应的网页页面
						if (!TextUtils.isEmpty(linkUrl)) {
							PrivacyPolicyWebViewActivity.start2(
									SplashActivity.this, linkUrl);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with result code 2 re-runs the consent check, so the privacy dialogs
		// appear again if consent is still missing.
		if ((1 == requestCode) && (2 == resultCode)) {
			onSplashReady();
		}
	}

	/**
	 * Granted and denied both continue into enterApp, so permissions never block startup; the
	 * request is skipped once the granted flag is set.
	 */
	private void checkPermissionsAndEnter() {
		if (!AppConfig.getInstance().isPermissionsGranted()) {
			// 获取权限
			requestPermissions(new PermissionCallback() {
				@Override
				public void onGranted() {
					// 回调，获取权限
					enterApp();
				}

				@Override
				public void onDenied() {
					enterApp();
				}
			});
		} else {
			enterApp();
		}
	}

	private void requestPermissions(PermissionCallback callback) {
		// Requests fine location, external storage write and phone state in one dialog.
		final String permissions[] = { "android.permission.ACCESS_FINE_LOCATION",
				"android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_PHONE_STATE" };
		// 授权申请
		PermissionDialog.requestPermissions(this, callback,
				getString(R.string.privacy_guide_permission_title),
				getString(R.string.privacy_guide_permission_hint),
				permissions);
	}

	/**
	 * The base preparation steps run before routing. isSameVersion records a new version code as a
	 * side effect, so the first launch after an update goes to region selection and later launches
	 * can auto-login. For example, stored 5 and installed 6 stores 6, returns false and sends
	 * message 200.
	 */
	private void enterApp() {
		AnalyticsHelper.sendLaunchEvent();
		prepareData();
		prepareConfig();
		prepareServices();
		if (isSameVersion()) {
			if (loadRegion() == null) {
				// 没有区域信息，转到区域选择页面
				sendDelayedMessage(200, 200);
			} else {
				// params is null exactly when no saved login item matched.
				Map<String, String> params = buildLoginParams(findSelectedAgent());
				if (params == null || !AppConfig.getInstance().isAutoLoginEnabled()) {
					sendDelayedMessage(200, 200);
				} else {
					// selectedAgent is non-null here, because buildLoginParams returns non-null
					// only for a non-null item, and that item is selectedAgent.
					loginUrl = HttpUtils.buildUrl(
							selectedAgent.getSubjectType(), params);
					// Online login waits 200 ms through message 0 before requestLogin runs.
					if (NetUtil.isNetworkAvailable(this)) {
						// 有网络，直接登录验证
						sendDelayedMessage(0, 200);
					} else if (!TextUtils.isEmpty(AppConfig.getInstance()
							.getUid())
							&& !TextUtils.isEmpty(AppConfig.getInstance()
									.getMemberId())
							&& !TextUtils.isEmpty(AppConfig.getInstance()
									.getAreaId())) {
						// 本地缓存登录记录
						AppConfig.getInstance().setLoggedIn(true);
						saveLoginInfo(AppConfig.getInstance().getUid(),
								AppConfig.getInstance().getMemberId());
						Bundle bundle = new Bundle();
						bundle.putSerializable("region", region);
						openActivity(TabMainActivity.class, bundle);
						overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
					} else {
						// 没有有效登录记录
						sendDelayedMessage(200, 200);
					}
				}
			}
		} else {
			sendDelayedMessage(200, 200);
		}
		// The launch report is sent after routing on every path; its completion callback does
		// nothing.
		new LaunchReporter() {

			@Override
			public void onReported() {
			}
		}.report(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush lifecycle calls run only after privacy consent; the matching check in onPause
		// keeps the two calls paired.
		if (AppConfig.getInstance().isPrivacyAccepted()) {
			JPushInterface.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		if (AppConfig.getInstance().isPrivacyAccepted()) {
			JPushInterface.onPause(this);
		}
		super.onPause();
	}

	/**
	 * With the guide flag set, the target class and bundle are passed on to GuideActivity instead.
	 * Either way the splash finishes, so back navigation never returns here.
	 */
	private void openActivity(Class<?> clazz, Bundle bundle) {
		if (AppConfig.getInstance().isGuideRequired()) {
			openGuideActivity(clazz, bundle);
		} else {
			Intent intent = new Intent(this, clazz);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			startActivity(intent);
		}
		finish();
	}

	/**
	 * delay is in milliseconds; enterApp uses 200 and the response handlers use 0.
	 */
	private void sendDelayedMessage(int what, long delay) {
		delayedHandler.sendMessageDelayed(delayedHandler.obtainMessage(what),
				delay);
	}

	/**
	 * The push service is started first and only when online. The uid is stored in AppPrefs,
	 * FrameSession and AppConfig, and the member id goes into AppPrefs as the name and into
	 * AppConfig.
	 */
	private void saveLoginInfo(String uid, String memberID) {
		startPushService();
		AppPrefs.setUid(uid);
		AppPrefs.setAreaId(AppConfig.getInstance().getAreaId());
		AppPrefs.setName(memberID);
		AppPrefs.setAgentId(AppConfig.getInstance().getAgentId());
		FrameSession.setUid(uid);
		AppConfig.getInstance().setUid(uid);
		AppConfig.getInstance().setMemberId(memberID);
	}

	/**
	 * Stores the uid in the same places as saveLoginInfo but leaves the stored name and member id
	 * untouched.
	 */
	private void saveUserId(String uid) {
		startPushService();
		AppPrefs.setUid(uid);
		AppPrefs.setAreaId(AppConfig.getInstance().getAreaId());
		AppPrefs.setAgentId(AppConfig.getInstance().getAgentId());
		FrameSession.setUid(uid);
		AppConfig.getInstance().setUid(uid);
	}

	/**
	 * 查找当前机构下上次选择的登录项
	 */
	private SubjectInfo findSelectedAgent() {
		// Returns null when agentId is empty, no login items are saved, or no subject id is
		// recorded for the agent. Otherwise the first item whose subject id matches is taken.
		SubjectInfo info = null;
		if (!"".equals(agentId)) {
			List<SubjectInfo> infoList = LocalDataStore
					.getUserLogins(agentId);
			String subjectId = AppConfig.getInstance().getSubjectIdForAgent(
					agentId);
			if (infoList != null && !infoList.isEmpty() && subjectId != null
					&& !"".equals(subjectId)) {
				for (int i = 0; i < infoList.size(); i++) {
					if (subjectId.equals(infoList.get(i).getSubjectId())) {
						this.selectedAgent = infoList.get(i);
						break;
					}
				}
				info = selectedAgent;
			}
		}
		return info;
	}

	/**
	 * Also refreshes the region field; returns null if agentId is empty or nothing is stored for
	 * it.
	 */
	private Region loadRegion() {
		Region region = null;
		if (!TextUtils.isEmpty(agentId)) {
			this.region = AreaDao.loadRegion(agentId);
			region = this.region;
		}
		return region;
	}

	/**
	 * 构建登录方法参数
	 */
	private Map<String, String> buildLoginParams(SubjectInfo agent) {
		// Each field becomes f1, f2, … in list order, using index + 1. pKey joins agentId, every
		// sent value and pTime; it is hex-encoded with spaces removed, prefixed and hashed with
		// MD5. For example, agentId "7" with values "a" and "b" at time T gives pKey "7abT" before
		// encoding.
		Map<String, String> params = null;
		if (agent != null) {
			params = new HashMap<String, String>();
			String pTime = DateUtils
					.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
			List<ProfileField> list = agent.getItems();
			String pKey = agentId;
			if (list != null) {
				params.put("agentID", agentId);
				for (int i = 0; i < list.size(); i++) {
					ProfileField field = list.get(i);
					String value = field.getValue();
					// Fields of type "2" are stored encrypted with the device id as key; they are
					// decrypted and sent as typed, as the manual login sends them. The name is
					// stored only from a non-type-"2" field whose order is "1".
					if ("2".equals(field.getType())) {
						try {
							// If decryption throws, the stored encrypted value is sent and hashed
							// unchanged.
							value = CryptoUtil.decrypt(
									DeviceUtil.getDeviceId(this), value);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if ("1".equals(field.getOrder())) {
						AppPrefs.setName(value);
					}
					params.put("f" + (i + 1), value);
					// The value added to pKey is the one sent as f(i+1), the decrypted value for
					// type-"2" fields, so the signature matches the parameters.
					pKey += value;
				}
			}
			pKey += pTime;
			params.put("Ptime", pTime);
			params.put("Pkey",
					Md5Utils.md5("PKEY_SALT_PLACEHOLDER"
							+ HexUtils.toHexString(pKey.getBytes())
									.replace(" ", "")));
			params.put("driverID", DeviceUtil.getDeviceId(this));
		}

		return params;
	}

	/**
	 * 版本号与上次记录的一致时返回 true，否则记录新版本号并返回 false
	 */
	private boolean isSameVersion() {
		boolean isSame = true;
		// Falls back to 1 if the package lookup fails; that value is then compared with and stored
		// over the recorded code.
		int currentVersionCode = 1;
		try {
			currentVersionCode = mContext
					.getPackageManager()
					.getPackageInfo(
							mContext.getPackageName(),
							0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (AppConfig.getInstance().getVersionCode() != currentVersionCode) {
			AppConfig.getInstance().setVersionCode(currentVersionCode);
			isSame = false;
		}
		return isSame;
	}

	private void openGuideActivity(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent();
		// The target class travels as the "goto_activity" extra, and the original extras are
		// nested under "bundle" instead of being merged.
		intent.putExtra("goto_activity", clazz);
		intent.setClass(this, GuideActivity.class);
		if (bundle != null) {
			intent.putExtra("bundle", bundle);
		}
		startActivity(intent);
		finish();
	}

	private void startPushService() {
		// Offline the service is not started, so the offline cached login in enterApp runs without
		// the push service.
		if (NetUtil.isNetworkAvailable(this.getApplicationContext())) {
			startService(new Intent(this.getApplicationContext(),
					JpushService.class));
		}
	}

}
