/*
 * Drives a login screen for one region: it fetches the available login types, shows one tab per
 * login site, builds input rows from the selected site's profile fields, and submits a signed
 * login request. Site data comes from locally stored logins first and from the GetLoginType
 * response second, and showSites or switchTab turn a site's ProfileField list into rows of
 * loginContent, whose child order matches the field order. The nameFilled and passFilled flags are
 * shared by addField, the text watchers and clearFields to switch the login button between its
 * grey and blue backgrounds. A successful login either opens an account picker when several users
 * come back, or saves the session and field values and opens TabMainActivity.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.j;
import com.obdera.frame.widget.DialogUtil;
import com.obdera.base.common.util.ListUtil;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.adapter.LoginAdapter;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.Category;
import com.obdera.chinaacc.jijiao.bj.phone.model.ProfileField;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.model.SubjectInfo;
import com.obdera.chinaacc.jijiao.bj.phone.request.ResponseParser;
import com.obdera.chinaacc.jijiao.bj.phone.service.JpushService;
import com.obdera.chinaacc.jijiao.bj.phone.service.LocalDataStore;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.chinaacc.jijiao.bj.phone.util.PhoneCallUtil;
import com.obdera.chinaacc.jijiao.bj.phone.view.AccountChooseDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.DeleteConfirmDialog;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadError;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.core.FrameSession;
import com.obdera.frame.dialog.ProgressHelper;
import com.obdera.frame.crypto.CryptoUtil;
import com.obdera.frame.crypto.HexUtils;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity {

	/** Region信息类 */
	private Region region;
	/** 说明文字内容 */
	private TextView descriptionText;
	/** Titlebar 相关组件 */
	private TextView backButton;

	private TextView titleText;

	private TextView actionButton;
	/** LoadingView相关组件 */
	private LoadingView loadingView;
	private LoadError loadErrorView;

	/** 登录界面相关组件 */
	private LinearLayout selectContent;
	private LinearLayout loginContent;
	private TextView auditionText;
	private TextView consultText;
	private TextView protocolText;
	private TextView privacyText;
	private Button loginButton;

	/** navigation栏背景 */
	private int[] tabBackgrounds = {
			R.drawable.login_dividingline_left,
			R.drawable.login_dividingline_right,
			R.drawable.login_dividingline_left_normal,
			R.drawable.login_dividingline_right_normal };
	/**
	 * Index of the tab whose site is in selectedSite; switchTab compares against it to ignore
	 * clicks on the tab already shown.
	 */
	private int selectedIndex = 0;
	private List<SubjectInfo> loginTypes;// 从loginType接口获取的数据
	/**
	 * Sites currently shown as tabs; tab i and switchTab(i) both index into this list.
	 */
	private List<SubjectInfo> sites = new ArrayList<SubjectInfo>();
	private SubjectInfo selectedSite = null;
	private AccountChooseDialog accountDialog;
	/**
	 * Accounts returned by a successful login; the account picker adapter and the item click
	 * handler both read from this list by position.
	 */
	private List<Category> users;
	private ModelApplication app;

	/**
	 * loginButton状态
	 */
	private boolean nameFilled = false;

	/**
	 * Together with nameFilled, records whether the first and second input rows hold text; the
	 * login button turns blue only when both are true.
	 */
	private boolean passFilled = false;

	@Override
	protected void setContentView() {
		setContentView(R.layout.login_layout);
	}

	@Override
	protected void init() {
		// The activity registers itself in the application's activity list here and release
		// removes it again.
		app = (ModelApplication) getApplication();
		app.getActivityList().add(this);
		// findViews reads region.getTitle(), so region must be set before findViews runs.
		region = (Region) getIntent().getSerializableExtra("region");
	}

	@Override
	protected void findViews() {
		descriptionText = (TextView) findViewById(R.id.desText);

		loginContent = (LinearLayout) findViewById(R.id.login_content);
		selectContent = (LinearLayout) findViewById(R.id.select_content);

		auditionText = (TextView) findViewById(R.id.audition);
		consultText = (TextView) findViewById(R.id.consult);

		// loading 视图组件
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		loadErrorView = (LoadError) findViewById(R.id.loaderrView);

		// 登录按钮
		loginButton = (Button) findViewById(R.id.loginButton);

		// Header
		backButton = (TextView) findViewById(R.id.backButton);
		// Enlarges the back button's touch target by 80 on each side so it is easier to hit.
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		titleText = (TextView) findViewById(R.id.titlebarTextView);
		actionButton = (TextView) findViewById(R.id.actionButton);
		// 协议
		protocolText = (TextView) findViewById(R.id.proText);

		privacyText = findViewById(R.id.privacyText);

		actionButton.setVisibility(View.GONE);
		titleText.setText(region.getTitle());
	}

	@Override
	protected void setListeners() {
		loginButton.setOnClickListener(this);
		consultText.setOnClickListener(this);
		auditionText.setOnClickListener(this);
		protocolText.setOnClickListener(this);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出动画
				finish();
				overridePendingTransition(0, R.anim.anim_right_in);
			}
		});
		loadErrorView.setRetryListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying hides the error view and repeats the whole load, which ends in
				// loadSites again whether or not the request succeeds.
				if (NetUtil.isConnected(mContext)) {
					loadErrorView.setVisibility(View.GONE);
					loadLoginType();
				} else {
					ToastUtil.show(mContext, "请检查网络连接..");
				}
			}
		});
		privacyText.setOnClickListener(this);
	}

	@Override
	protected void handleMessage() {
		/** 判断网络状况 */
		if (NetUtil.isConnected(this)) {
			// 加载登录类型
			loadLoginType();
		} else {
			// 加载存储在本地的数据
			loadSites();
		}
	}

	/**
	 * 获取登录的类型
	 */
	private void loadLoginType() {
		loadingView.show();
		Map<String, String> param = new HashMap<String, String>();
		String ptime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		String str = "YOUR_PKEY_SALT";
		// The signature is the MD5 of the fixed prefix, the agent id and the same timestamp sent
		// as ptime, so the server can recompute it from the query parameters.
		param.put("pkey",
				Md5Utils.md5(str + AppPrefs.getAgentId() + ptime));
		param.put("ptime", ptime);
		param.put("agentID", AppPrefs.getAgentId());
		String url = HttpUtils.buildUrl("http://api.example/MobileApi/jxjyLogin/GetLoginType", param);

		Response.Listener<InputStream> listener = new Response.Listener<InputStream>() {
			@Override
			public void onResponse(InputStream is) {
				handleResponse(is);
			}

			public void handleResponse(InputStream is) {
				loadingView.hide();
				if (is != null) {
					Map<String, Object> map = ResponseParser.parseLoginTypes(is);
					// Only a response code of "0" stores the parsed types; any other code leaves
					// loginTypes as it was and falls through to loadSites.
					if ("0".equals(map.get("code"))) {
						loginTypes = (List<SubjectInfo>) map.get("logintype");
					}
				}

				// 无论成功与否，都调用loadSites()
				loadSites();
			}
		};

		// 失败监听
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null && error.getMessage() != null) {
					Log.d(TAG, error.getMessage());
				}
				loadingView.hide();
				loadSites();
			}
		};

		// 0 为 GET 请求
		j request = new j(0, url, listener, errorListener);
		Logger.info(TAG, "getLoginType = " + url);
		// Requests are queued under TAG so release can cancel every request this activity started.
		BaseApplication.getInstance().addToRequestQueue(request, TAG);
	}

	/**
	 * 加载本地保存的或从服务器上获得的数据
	 */
	private void loadSites() {
		// Locally stored logins take priority over the server's login types; the server list is
		// used only when nothing is stored for this agent.
		List<SubjectInfo> sites = LocalDataStore.getUserLogins(AppPrefs.getAgentId());
		if (sites != null && sites.size() > 0) {
			showSites(sites);
		} else if (loginTypes != null && loginTypes.size() > 0) {
			showSites(loginTypes);
		} else {
			// With neither source available the error view is shown; its message is replaced only
			// when the device is online, otherwise the view keeps whatever text it already has.
			loadErrorView.setVisibility(View.VISIBLE);
			if (NetUtil.isConnected(this)) {
				loadErrorView.setErrMessage("数据加载失败,请稍后重试");
			}
		}
	}

	/**
	 * 显示loginType的方法
	 * 
	 * @param sites
	 */
	private void showSites(List<SubjectInfo> sites) {
		this.sites = sites;
		// Callers pass only non-empty lists, so the first site becomes the selection, matching the
		// initial selectedIndex of 0.
		selectedSite = sites.get(0);
		showDescription(selectedSite.getSubjectLevel());
		// A single site gets no tab bar; with two or more, one tab per site is added with its
		// subject code as the title, and tab 0 is highlighted.
		if (sites.size() > 1) {
			for (int i = 0; i < sites.size(); i++) {
				addTab(i, this);
				setTabTitle(i, sites.get(i).getSubjectCode());
			}
			selectTab(0);
		}

		List<ProfileField> items = null;
		items = selectedSite.getItems();
		// addField must run first for each index because the icon, hint and input type setters
		// look up the row through loginContent.getChildAt(i), which exists only after the row is
		// added.
		for (int i = 0; i < items.size(); i++) {
			final ProfileField profileField = items.get(i);
			if (AppConfig.getInstance().isFirstLogin(AppPrefs.getAgentId())) {
				addField(i, profileField);
			} else {
				addField(i, selectedSite.getItems().get(i));
			}
			setFieldIcon(i);
			setFieldHint(i, profileField.getName());
			// Type "2" marks a password field: it is masked here, decrypted when prefilled and
			// encrypted when saved.
			if ("2".equals(profileField.getType())) {
				setFieldInputType(i, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				setFieldInputType(i, InputType.TYPE_CLASS_TEXT);
			}
		}

	}

	/**
	 * 公用的EditText的输入监听
	 */
	public void bindInputWatchers() {
		// Row i of loginContent is taken as field i, so the watcher's index decides which flag it
		// updates: row 0 sets nameFilled, row 1 sets passFilled.
		for (int i = 0; i < loginContent.getChildCount(); i++) {
			View activeField = loginContent.getChildAt(i);
			final EditText editText = (EditText) activeField.findViewById(R.id.field0);
			final ImageView delButton = (ImageView) activeField.findViewById(R.id.delButton);
			final int index = i;
			editText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (editText.getText().toString() != null
							&& !"".equals(editText.getText().toString())) {
						delButton.setVisibility(View.VISIBLE);
						// For row 0 the button turns blue only if the password row is already
						// filled; row 1 mirrors this with nameFilled.
						if (index == 0) {
							nameFilled = true;
							if (editText.getText().toString().length() > 0
									&& passFilled) {
								loginButton.setBackgroundResource(R.drawable.login_btn_blue);
							} else {
								loginButton.setBackgroundResource(R.drawable.login_btn);
							}
						} else if (index == 1) {
							passFilled = true;
							if (editText.getText().toString().length() > 0
									&& nameFilled) {
								loginButton.setBackgroundResource(R.drawable.login_btn_blue);
							} else {
								loginButton.setBackgroundResource(R.drawable.login_btn);
							}
						} else {
							// Rows beyond the second do not change either flag; they only force
							// the grey background while the name row is empty.
							if (!nameFilled) {
								loginButton.setBackgroundResource(R.drawable.login_btn);
							}
						}

					} else {
						// Clearing a row hides its delete button, clears that row's flag and greys
						// the login button whatever the other row holds.
						delButton.setVisibility(View.INVISIBLE);
						if (index == 0) {
							nameFilled = false;
						} else if (index == 1) {
							passFilled = false;
						}
						loginButton.setBackgroundResource(R.drawable.login_btn);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
	}

	public void setFieldInputType(int fieldIndex, int inputType) {
		// Finds row fieldIndex in loginContent and the input with id field0 inside it; the row
		// must already have been added.
		View fieldWrapper = loginContent.getChildAt(fieldIndex);
		EditText editText = (EditText) fieldWrapper.findViewById(R.id.field0);
		editText.setInputType(inputType);
	}

	public void setFieldIcon(int fieldIndex) {
		View fieldWrapper = loginContent.getChildAt(fieldIndex);
		ImageView icon = (ImageView) fieldWrapper.findViewById(R.id.text0);
		// Row 0 gets the user-name icon and every other row the password icon, whatever the
		// field's type.
		if (fieldIndex == 0) {
			icon.setBackgroundResource(R.drawable.login_name);
		} else {
			icon.setBackgroundResource(R.drawable.login_pass);
		}

	}

	public void setFieldHint(int fieldIndex, String hint) {
		View fieldWrapper = loginContent.getChildAt(fieldIndex);
		EditText editText = (EditText) fieldWrapper.findViewById(R.id.field0);
		editText.setHint(hint);
	}

	public void addField(int i, ProfileField profileField) {

		final View view = View.inflate(mContext, R.layout.edittext_item, null);
		// Only row 0 is focused and prefilled unconditionally with its stored value.
		if (i == 0) {
			view.findViewById(R.id.field0).requestFocus();
			Logger.info("info", profileField.toString());
			((EditText) view.findViewById(R.id.field0)).setText(profileField.getValue());
		}
		if (i == 1) {
			// For row 1 a stored password is restored only when remember-password is on, by
			// decrypting with the device id as key; if decryption throws, the row stays empty.
			if (profileField.getType().equals("2") && profileField.getValue() != null) {
				if (AppConfig.getInstance().isRememberPassword()) {
					try {
						((EditText) view.findViewById(R.id.field0)).setText(CryptoUtil
								.decrypt(DeviceUtil.getDeviceId(this), profileField.getValue()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// A non-password second field is shown as stored; rows after the second are never
				// prefilled.
				if (!profileField.getType().equals("2") && profileField.getValue() != null) {
					((EditText) view.findViewById(R.id.field0)).setText(profileField
							.getValue());
				}
			}
		}

		final EditText editText = ((EditText) view.findViewById(R.id.field0));
		final ImageView delButton = (ImageView) view.findViewById(R.id.delButton);
		final View loginLine = view.findViewById(R.id.login_line);
		// The separator line under the row is hidden for the second row only.
		if (i == 1) {
			loginLine.setVisibility(View.GONE);
		}

		// Seeds the fill flags from the prefilled text, because the text watchers only react to
		// later edits; any row other than 0 that has text sets passFilled.
		if (editText.getText().toString() != null
				&& !"".equals(editText.getText().toString())) {
			delButton.setVisibility(View.VISIBLE);
			if (i == 0) {
				nameFilled = true;
				if (passFilled) {
					loginButton.setBackgroundResource(R.drawable.login_btn_blue);
				} else {
					loginButton.setBackgroundResource(R.drawable.login_btn);
				}
			} else {
				passFilled = true;
				if (nameFilled) {
					loginButton.setBackgroundResource(R.drawable.login_btn_blue);
				} else {
					loginButton.setBackgroundResource(R.drawable.login_btn);
				}
			}

		} else {
			if (i == 0) {
				nameFilled = false;
			} else if (i == 1) {
				passFilled = false;
			}
			delButton.setVisibility(View.INVISIBLE);
		}

		delButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				editText.setText("");
			}
		});

		// Inserting at position i keeps loginContent's child order equal to the field order that
		// buildLoginParams and saveUserInfo rely on.
		loginContent.addView(view, i);

		// Watchers are attached to every row currently in loginContent each time a field is added.
		bindInputWatchers();
	}

	/**
	 * 设置navigation的标题
	 * 
	 * @param index
	 * @param title
	 */
	public void setTabTitle(int index, String title) {
		View tabWrapper = selectContent.getChildAt(index);
		// The tab itself is found because addTab gave it the id equal to its index, and a view's
		// findViewById matches the view itself.
		TextView tab = (TextView) tabWrapper.findViewById(index);
		tab.setText(title);
		tab.setPadding(0, 0, 0, 20);
		tab.setTextSize(16);
	}

	public void addTab(int index, OnClickListener listener) {
		TextView tab = new TextView(this);
		// Using the index as the view id makes tab clicks fall into the default branch of onClick,
		// which passes the id straight to switchTab as a site index.
		tab.setId(index);
		tab.setGravity(Gravity.CENTER);
		tab.setOnClickListener(listener);
		// Zero width with weight 1 divides the tab bar evenly among all tabs.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		params.leftMargin = 10;
		params.rightMargin = 10;
		tab.setLayoutParams(params);

		selectContent.addView(tab, index);
	}

	/**
	 * 根据输入内容生成登录参数
	 */
	@SuppressLint("SimpleDateFormat")
	private Map<String, String> buildLoginParams() {
		Map<String, String> params = new HashMap<String, String>();

		String ptime = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
		// Field values are read from rows 0 to n-1 of loginContent, one per item of the selected
		// site.
		final List<ProfileField> items = selectedSite.getItems();
		params.put("agentID", AppPrefs.getAgentId());
		String Pkey = AppPrefs.getAgentId();
		int fieldSize = items.size();
		String field = "";
		// With no fields, only agentID is sent and no timestamp, signature or device id is added.
		if (fieldSize > 0) {
			for (int i = 0; i < fieldSize; i++) {
				field = getFieldText(i);
				// An empty (after trim) field shows a toast and adds the "null" key as a marker;
				// loginWithInput checks for that key and skips the request.
				if (field.equals("")) {
					ToastUtil.show(mContext, "您输入的信息有误,请重新输入");
					params.put("null", "null");
					break;
				}
				final String fieldName = items.get(i).getName();
				// Values are sent as f1, f2 and so on, numbered from one, e.g. two rows "ab" and
				// "12" give f1=ab and f2=12.
				params.put("f" + (i + 1), field);
				Pkey = Pkey + field;

			}
			// The signed text is agent id, then every field value in order, then the timestamp;
			// with agent "7" and rows "ab" and "12" it is "7ab12" followed by Ptime.
			Pkey = Pkey + ptime;
			params.put("Ptime", ptime);
			// The signed text's bytes are hex-encoded with spaces removed, the fixed prefix is
			// prepended, and the MD5 of that is sent as Pkey.
			params.put("Pkey",
					Md5Utils.md5("YOUR_PKEY_SALT" + HexUtils.toHexString(Pkey.getBytes()).replace(" ", "")));
			// The device id goes with the request, the same value used as the key for stored
			// passwords.
			params.put("driverID", DeviceUtil.getDeviceId(this));
		}

		return params;
	}

	/**
	 * 文本内容
	 */
	public String getFieldText(int fieldIndex) {
		View fieldWrapper = loginContent.getChildAt(fieldIndex);
		EditText editText = (EditText) fieldWrapper.findViewById(R.id.field0);
		// Values are trimmed, so input made only of spaces counts as empty in buildLoginParams.
		return editText.getText().toString().trim();
	}

	public void selectTab(int index) {
		// First resets every tab to grey text and an unselected background, then styles only the
		// chosen tab.
		int totalTabs = selectContent.getChildCount();

		for (int i = 0; i < totalTabs; i++) {
			TextView tab = (TextView) selectContent.getChildAt(i);
			tab.setTextColor(Color.parseColor("#666666"));
			// The last tab (when more than one exists) uses the right-hand backgrounds, indexes 3
			// and 1 of tabBackgrounds, and all others the left-hand ones, 2 and 0; with three
			// tabs, selecting tab 2 gives it index 1 and tabs 0 and 1 index 2.
			if (i != 0 && i == totalTabs - 1) {
				tab.setBackgroundResource(tabBackgrounds[3]);
			} else {
				tab.setBackgroundResource(tabBackgrounds[2]);
			}

		}

		TextView tab = (TextView) selectContent.getChildAt(index);

		tab.setTextColor(Color.parseColor("#008ee8"));
		if (index != 0 && index == totalTabs - 1) {
			tab.setBackgroundResource(tabBackgrounds[1]);
		} else {
			tab.setBackgroundResource(tabBackgrounds[0]);
		}

	}

	/**
	 * 保存用户信息
	 */
	private void saveUserInfo() {
		// Remembers which login type this agent last used.
		AppConfig.getInstance().setLoginType(AppPrefs.getAgentId(), selectedSite.getSubjectId());
		final List<ProfileField> items = selectedSite.getItems();
		ProfileField field = null;
		for (int i = 0; i < items.size(); i++) {
			field = items.get(i);
			// AppPrefs.getUid() must already hold the new uid, which is why both success paths
			// call saveLoginState before this method.
			field.setUid(AppPrefs.getUid());
			field.setLoginType(selectedSite.getSubjectId());
			String fieldValue = getFieldText(i);
			// Password fields are encrypted with the device id as key, the counterpart of the
			// decryption in addField.
			if ("2".equals(field.getType())) {
				try {
					field.setValue(CryptoUtil.encrypt(DeviceUtil.getDeviceId(this), fieldValue));
				} catch (Exception e) {
					// If encryption throws, setValue is skipped and the field keeps its previous
					// value, which is then saved.
					e.printStackTrace();
				}
			} else {
				field.setValue(fieldValue);
			}

			// Each field is saved per agent, which is where loadSites later finds the stored
			// logins.
			LocalDataStore.saveLoginTypeField(field, AppPrefs.getAgentId());
		}
	}

	private void saveLoginState(String uid, String MemberID, String areaID) {
		// 启动推送
		startPushService();
		// The same uid, area id and member id are written to AppPrefs, FrameSession and AppConfig;
		// AppPrefs stores the member id through setName.
		AppPrefs.setUid(uid);
		AppPrefs.setAreaId(areaID);
		AppPrefs.setName(MemberID);

		FrameSession.setUid(uid);
		AppConfig.getInstance().setUid(uid);
		AppConfig.getInstance().setAreaId(areaID);
		AppConfig.getInstance().setMemberId(MemberID);
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		switch (id) {
		// Fixed view ids are handled first; any other id is a tab created by addTab and is treated
		// as a site index.
		case R.id.loginButton:
			startLogin();
			break;
		case R.id.audition:
			// Free trial is refused when the region's isFree flag is "0"; otherwise the region is
			// passed on to CourseFreeActivity.
			if ("0".equals(region.getIsFree())) {
				ToastUtil.show(mContext, "该地区不提供试听");
			} else {
				Bundle argument = new Bundle();
				argument.putSerializable("region", region);
				Intent intent = new Intent(mContext, CourseFreeActivity.class);
				intent.putExtras(argument);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
			}
			break;
		case R.id.consult:
			// 拨打号码
			showConsultDialog();
			break;
		case R.id.proText:
			startActivity(new Intent(mContext, ProtocolActivity.class));
			break;
		case R.id.privacyText:
			openPrivacyPolicy();
			break;
		default:
			switchTab(id);
			break;
		}

	}

	private void startLogin() {
		String androidid = DeviceUtil.getDeviceId(this);
		Logger.debug(TAG, "startLogin androidId: " + androidid);

		// The login-started flag is set even if no site is selected and nothing is sent.
		AppConfig.getInstance().setLoginStarted(true);
		if (selectedSite != null) {
			loginWithInput();
		}
	}

	private void openPrivacyPolicy() {
		String url = ConfigManager.getInstance().getProperties().getProperty("PRIVACY_POLICY");
		PrivacyPolicyWebViewActivity.start2(this, url);
	}

	/**
	 * 设置navigation的显示模式
	 * 
	 * @param index
	 */
	private void switchTab(int index) {
		// Clicking the tab already selected does nothing, which also keeps the typed values.
		if (selectedIndex == index) {
			return;
		}

		SubjectInfo site = sites.get(index);
		// The selection changes before the empty check, so a site without fields becomes selected
		// while the tab highlight and selectedIndex stay on the old tab.
		selectedSite = site;
		// clearFields runs before removeAllViews because it resets the fill flags and grey button
		// only while rows still exist.
		clearFields();
		loginContent.removeAllViews();
		List<ProfileField> items = site.getItems();

		if (ListUtil.isEmpty(items)) {
			return;
		}

		ProfileField profileField = null;
		for (int i = 0; i < items.size(); i++) {
			profileField = items.get(i);
			if (AppConfig.getInstance().isFirstLogin(AppPrefs.getAgentId())) {
				addField(i, profileField);
			} else {
				addField(i, site.getItems().get(i));
			}
			setFieldIcon(i);
			setFieldHint(i, items.get(i).getName());
			if ("2".equals(items.get(i).getType())) {
				setFieldInputType(i, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				setFieldInputType(i, InputType.TYPE_CLASS_TEXT);
			}
		}
		// Highlighting, the description and selectedIndex are updated only after the rows are
		// rebuilt.
		selectTab(index);
		showDescription(selectedSite.getSubjectLevel());
		selectedIndex = index;

	}

	private void showDescription(String des) {
		// A null or empty subject level both fall back to the default first-use prompt.
		if (des != null) {
			if (des.equals("")) {
				descriptionText.setText("若第一次使用请到示例学习平台报名");
			} else {
				descriptionText.setText(des);
			}
		} else {
			descriptionText.setText("若第一次使用请到示例学习平台报名");
		}
	}

	public void clearFields() {
		// Emptying each row also fires its text watchers, which clear the flags and grey the
		// button as well.
		for (int i = 0; i < loginContent.getChildCount(); i++) {
			passFilled = false;
			nameFilled = false;
			loginButton.setBackgroundResource(R.drawable.login_btn);
			final View view = loginContent.getChildAt(i);
			EditText editText = (EditText) view.findViewById(R.id.field0);
			editText.setText("");
		}
	}

	/**
	 * 使用自己输入获取登录信息
	 */
	private void loginWithInput() {
		if (NetUtil.isConnected(this)) {
			Map<String, String> params = buildLoginParams();
			// The "null" key is the marker buildLoginParams adds when a field is empty; in that
			// case no request is made and no progress dialog appears.
			if (!params.containsKey("null")) {
				ProgressHelper.show(mContext, "正在登录,请稍等");
				// The selected site's subject type is used as the login endpoint to which the
				// signed parameters are appended.
				String loginUrl = HttpUtils.buildUrl(selectedSite.getSubjectType(), params);
				j inReq = new j(0, loginUrl,
						new Response.Listener<InputStream>() {
							@Override
							public void onResponse(InputStream is) {
								handleResponse(is);
							}

							private void handleResponse(InputStream is) {
								if (is != null) {
									Map<String, Object> map = ResponseParser.parseUserList(is);
									if (map != null) {
										ProgressHelper.dismiss(mContext);
										String code = (String) map.get("code");
										if ("0".equals(code)) {
											// 登录成功
											users = (List<Category>) map.get("users");
											// Several matching users lead to the account picker
											// and a second request per chosen account; zero or one
											// user goes straight to handleLoginResult.
											if (users != null && users.size() > 1) {
												showAccountPicker();
											} else {
												handleLoginResult(map);
											}

										} else if ("-3".equals(code)) {
											ToastUtil.show(mContext, "用户名或密码输入错误");
										} else if ("-1".equals(code)) {
											ToastUtil.show(mContext, "验证错误");
										} else if ("-2".equals(code)) {
											ToastUtil.show(mContext, "登录信息错误");
										} else if ("-5".equals(code)) {
											// Code "-5" shows the server's own moreInfo text
											// instead of a fixed message.
											ToastUtil.show(mContext, (String) map.get("moreInfo"));
										} else {
											ToastUtil.show(mContext, "登录失败");
										}
									} else {
										// A response that cannot be parsed is reported the same
										// way as a missing stream or a network error.
										ProgressHelper.dismiss(mContext);
										ToastUtil.show(mContext, "登录超时,请稍后重试");
									}
								} else {
									ProgressHelper.dismiss(mContext);
									ToastUtil.show(mContext, "登录超时,请稍后重试");
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (error != null && error.getMessage() != null) {
									Log.d(TAG, error.getMessage());
								}
								ProgressHelper.dismiss(mContext);
								ToastUtil.show(mContext, "登录超时,请稍后重试");
							}
						});
				// 只记录接口地址，不记录带有密码的参数
				Logger.info(TAG, "getLogin = " + selectedSite.getSubjectType());
				BaseApplication.getInstance().addToRequestQueue(inReq, TAG);
			}
		} else {
			ToastUtil.show(mContext, "请连接网络");
		}
	}

	private void showAccountPicker() {
		// A new dialog is created on every call, and accountDialog always refers to the latest one
		// so the item handler can dismiss it.
		accountDialog = new AccountChooseDialog(mContext);
		DialogUtil.show(accountDialog);
		if (accountDialog.getCancelView() != null) {
			accountDialog.getCancelView().setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					DialogUtil.dismiss((DialogInterface) accountDialog);
				}
			});
		}
		if (accountDialog.getListView() != null) {
			// The adapter shows the users list, so the clicked position maps directly to
			// users.get(position).
			accountDialog.getListView().setAdapter(new LoginAdapter(mContext, users));
			accountDialog.getListView().setOnItemClickListener(itemClickListener);
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The picker is closed first, so it is gone even if the device turns out to be
			// offline.
			if (accountDialog != null) {
				accountDialog.dismiss();
			}
			final Category user = users.get(position);
			if (NetUtil.isConnected(mContext)) {
				Map<String, String> params = new HashMap<String, String>();
				String ptime = DateUtils
						.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
				// The signature covers agent id, the account's name, its sort order and the
				// timestamp, the same values sent as agentID, UserID, MemberID and Ptime.
				String pkey3 = Md5Utils.md5("YOUR_PKEY_SALT" + AppPrefs.getAgentId()
						+ user.getCategoryName() + user.getSortOrder() + ptime);
				params.put("Pkey", pkey3);
				params.put("Ptime", ptime);
				params.put("agentID", AppPrefs.getAgentId());
				params.put("driverID", DeviceUtil.getDeviceId(mContext));
				// The Category fields are reused for account data: CategoryId is sent as UID,
				// CategoryName as UserID and SortOrder as MemberID.
				params.put("UID", user.getCategoryId());
				params.put("UserID", user.getCategoryName());
				params.put("MemberID", user.getSortOrder());

				ProgressHelper.show(mContext, "正在登录,请稍等");
				String androidUrl = HttpUtils.buildUrl(
						"http://api.example/MobileApi/jxjyLogin/LoginForManyAccounts", params);
				j req = new j(0, androidUrl,
						new Response.Listener<InputStream>() {
							@Override
							public void onResponse(InputStream is) {
								handleResponse(is);
							}

							private void handleResponse(InputStream is) {
								if (is != null) {
									Map<String, String> map = ResponseParser.parseUserInfo(is);
									if (map != null) {
										ProgressHelper.dismiss(mContext);
										String code = map.get("code");
										if ("0".equals(code)) {
											// 登录成功

											String loginResult = map.get("isPay");

											// Success requires isPay "1" and OpenCourse "1"; isPay
											// "0" or any other value only shows a message.
											if ("1".equals(loginResult)) {
												String isOpenCourse = (String) map
														.get("OpenCourse");
												if ("1".equals(isOpenCourse)) {
													// 保存用户数据
													AppConfig.getInstance().setLogin(true);
													AppConfig.getInstance().setUserName(user.getCategoryName());
													// Unlike handleLoginResult, the area id comes from
													// the chosen account's parent id rather than from
													// the response, and the user name is stored too.
													saveLoginState(map.get("uid"), map.get("MemberID"),
															user.getParentId());
													saveUserInfo();
													AppConfig.getInstance().setFirstLogin(
															AppPrefs.getAgentId(), false);
													Bundle argument = new Bundle();
													// The region is read again from the launching intent
													// instead of from the region field; both come from
													// the same extra set in init.
													argument.putSerializable(
															"region",
															mContext.getIntent()
																	.getSerializableExtra(
																			"region"));
													Intent intent = new Intent(mContext,
															TabMainActivity.class);
													intent.putExtras(argument);
													startActivity(intent);
													overridePendingTransition(
															R.anim.anim_left_in,
															R.anim.anim_left_out);
												} else {
													ToastUtil.show(mContext, "您的课程还未开通或已关闭");
												}
											} else if ("0".equals(loginResult)) {
												ToastUtil.show(mContext, "未开通课程");
											} else {
												ToastUtil.show(mContext, "登录失败");
											}

										} else if ("-3".equals(code)) {
											ToastUtil.show(mContext, "用户名或密码输入错误");
										} else if ("-1".equals(code)) {
											ToastUtil.show(mContext, "验证错误");
										} else if ("-2".equals(code)) {
											ToastUtil.show(mContext, "登录信息错误");
										} else {
											ToastUtil.show(mContext, "登录失败");
										}
									} else {
										ProgressHelper.dismiss(mContext);
										ToastUtil.show(mContext, "登录超时,请稍后重试");
									}
								} else {
									ProgressHelper.dismiss(mContext);
									ToastUtil.show(mContext, "登录超时,请稍后重试");
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								if (error != null && error.getMessage() != null) {
									Log.d(TAG, error.getMessage());
								}
								ProgressHelper.dismiss(mContext);
								ToastUtil.show(mContext, "登录超时,请稍后重试");
							}
						});
				Logger.info(TAG, "getLogin = " + androidUrl);
				BaseApplication.getInstance().addToRequestQueue(req, TAG);
			} else {
				ToastUtil.show(mContext, "请连接网络");
			}
		}
	};

	private void handleLoginResult(Map<String, Object> map) {
		String loginResult = (String) map.get("isPay");
		// A login counts as usable only when isPay is "1" and OpenCourse is "1"; the session and
		// field values are saved only then.
		if ("1".equals(loginResult)) {
			String isOpenCourse = (String) map.get("OpenCourse");
			if ("1".equals(isOpenCourse)) {
				// 保存用户数据
				AppConfig.getInstance().setLogin(true);
				saveLoginState((String) map.get("uid"), (String) map.get("MemberID"),
						(String) map.get("areaId"));
				saveUserInfo();
				AppConfig.getInstance().setFirstLogin(AppPrefs.getAgentId(), false);
				Bundle argument = new Bundle();
				argument.putSerializable("region", region);
				Intent intent = new Intent(mContext, TabMainActivity.class);
				intent.putExtras(argument);
				// finish is not called here, so this activity stays in the back stack beneath
				// TabMainActivity.
				startActivity(intent);
				overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
			} else {
				ToastUtil.show(mContext, "您的课程还未开通或已关闭");
			}
		} else if ("0".equals(loginResult)) {
			ToastUtil.show(mContext, "未开通课程");
		} else {
			ToastUtil.show(mContext, "登录失败");
		}
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is handled here with the same exit animation as the title bar back button and is
		// reported as consumed; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	/**
	 * 咨询课程的确定框
	 */
	private void showConsultDialog() {
		final DeleteConfirmDialog dialog = new DeleteConfirmDialog(this);
		DialogUtil.show(dialog);
		DeleteConfirmDialog.DeleteConfirmView confirmView = dialog.getConfirmView();
		// The confirm dialog's views are relabelled: cancelView becomes the call button and
		// deleteView closes the dialog.
		confirmView.cancelView.setText("呼叫");
		confirmView.deleteView.setText("取消");
		confirmView.messageView.setText("拨打010-12345678咨询");
		confirmView.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.dismiss((DialogInterface) dialog);
			}
		});
		confirmView.cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 拨打电话
				PhoneCallUtil.call(LoginActivity.this, "010-12345678");
				DialogUtil.dismiss((DialogInterface) dialog);
			}
		});
	}

	@Override
	protected void release() {
		// Undoes the registration made in init.
		if (app.getActivityList().contains(this)) {
			app.getActivityList().remove(this);
		}
		Logger.info("info", "release " + TAG + "'S  request");
		// Cancels every request this activity queued under TAG, covering both the login-type fetch
		// and the login calls.
		BaseApplication.getInstance().cancelRequests(TAG);
	}

	private void startPushService() {
		// The push service is started only when the device is online; offline logins skip it.
		if (NetUtil.isConnected(this.getApplicationContext())) {
			final Intent pushServiceIntent = new Intent(this.getApplicationContext(),
					JpushService.class);
			startService(pushServiceIntent);
		}
	}

}
