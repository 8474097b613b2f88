/*
 * Shows the user's profile as a list of key/value rows. handleMessage resets the list and shows
 * the loading view, then either requests the profile from the server or, when offline, reads the
 * local store directly. Each entry in a successful response is saved to LocalDataStore, and every
 * outcome (success, a code other than "1", a parse error or a network error) ends in
 * loadFromCache, so the rows always come from the local store. The back button, the back key and a
 * right swipe all finish the activity with the same exit animation.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.InfoEntry;
import com.obdera.chinaacc.jijiao.bj.phone.service.LocalDataStore;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadError;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingView;
import com.obdera.chinaacc.jijiao.bj.phone.view.PersonalInfoItem;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.AppUtils;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料activity类
 */
public class PersonalInfoActivity extends BaseActivity {

	private LinearLayout infoContainer;
	private LoadingView loadingView;
	private LoadError loadError;
	/**
	 * Filled from the response first, but loadFromCache replaces it with the stored list before
	 * anything is drawn.
	 */
	private List<InfoEntry> infoItems;
	private TextView backButton;
	private TextView titleText;
	private TextView actionButton;

	@Override
	protected void setContentView() {
		setContentView(R.layout.personal_info_layout);
	}

	@Override
	protected void init() {

	}

	// 初始化全局变量
	@Override
	protected void findViews() {
		infoContainer = (LinearLayout) findViewById(R.id.info_linearlayout);
		backButton = (TextView) findViewById(R.id.backButton);
		// Widens the back button's touch area by 80 on each side.
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		titleText = (TextView) findViewById(R.id.titlebarTextView);
		actionButton = (TextView) findViewById(R.id.actionButton);
		loadingView = (LoadingView) findViewById(R.id.personal_info_loading);
		loadError = (LoadError) findViewById(R.id.personal_loading_error);
		titleText.setText("个人资料");
		actionButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			this.finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleMessage() {
		// A fresh list for each load; network entries are collected here only until loadFromCache
		// reassigns the field.
		infoItems = new ArrayList<InfoEntry>();
		showLoading();
		// 判断是否有网络
		if (NetUtil.isNetworkAvailable(this)) {
			loadFromNetwork();
		} else {
			loadFromCache();
		}
	}

	// 网络请求用户资料信息
	private void loadFromNetwork() {
		final String uid = AppPrefs.getUid();
		// The same time string goes into both the pkey hash and the time parameter, so the two
		// always agree.
		final String time = DateUtils.formatDate(new Date(),
				"yyyy-MM-dd HH:mm:ss");
		final String version = AppUtils.getVersionName(this);
		Map<String, String> dataMap = new HashMap<String, String>() {
			{
			}
		};
		dataMap.put("pkey",
				Md5Utils.md5("YOUR_PKEY_SALT" + uid + version + time));
		dataMap.put("platformSource", "1");
		dataMap.put("time", time);
		dataMap.put("uid", uid);
		dataMap.put("version", version);
		String dataUrl = HttpUtils.buildUrl(
				"http://user.example/mobileapi/user/getuserdata", dataMap);
		StringRequest request = new StringRequest(dataUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						String json = response;
						try {
							Logger.debug("request", json);
							JSONObject jsObj = new JSONObject(json);
							String status = jsObj.optString("code");
							// The code is read with optString, so a missing field yields "" and
							// takes the cache path, as any code other than "1" does.
							if ("1".equals(status)) {
								JSONArray jsonArray = jsObj
										.getJSONArray("list");
								if (jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										InfoEntry infoEntry = new InfoEntry();
										infoEntry.setInfoType(jsonObject
												.optString("key"));
										infoEntry.setInfoDate(jsonObject
												.optString("value"));
										// Each entry is written to the local store, and that is
										// what lets loadFromCache show it.
										LocalDataStore.saveUserDate(infoEntry);
										infoItems.add(infoEntry);
									}
								}
								// Drawing reads from the store rather than from infoItems, even
								// after a successful response.
								loadFromCache();
							} else {
								loadFromCache();
							}
						} catch (JSONException e) {
							Logger.error("userInfo", "获取网络数据失败");
							loadFromCache();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Logger.error("userInfo", "获取网络数据失败");
						// Volley errors fall back to whatever was stored by an earlier load.
						loadFromCache();
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request);
	}

	@Override
	protected void release() {

	}

	// 从本地读取用户资料信息
	private void loadFromCache() {
		infoItems = LocalDataStore.getUserDates();
		// An empty store shows the error view; this screen offers no retry.
		if (infoItems.size() > 0) {
			showInfoItems();
		} else {
			showLoadError();
		}
	}

	// 显示数据
	private void showInfoItems() {
		// Rows are appended to infoContainer, and the visibility calls run once per item; this is
		// only reached when the list is non-empty.
		for (int i = 0; i < infoItems.size(); i++) {
			PersonalInfoItem personalInfoItem = new PersonalInfoItem(mContext);
			InfoEntry infoEntry = infoItems.get(i);
			personalInfoItem.setInfo(infoEntry.getInfoType(),
					infoEntry.getInfoDate());
			infoContainer.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			loadError.setVisibility(View.GONE);
			infoContainer.addView(personalInfoItem);
		}
	}

	// 显示Loading数据
	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadError.setVisibility(View.GONE);
		infoContainer.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A right swipe consumes the event and finishes the screen; every other touch goes through
		// normal dispatch.
		if (SwipeDetector.isRightSwipe(ev, true)) {
			this.finish();
			overridePendingTransition(0, R.anim.anim_right_in);
		} else {
			return super.dispatchTouchEvent(ev);
		}
		return true;
	}

	// 显示网络错误
	private void showLoadError() {
		loadingView.setVisibility(View.GONE);
		loadError.setVisibility(View.VISIBLE);
		infoContainer.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here so the exit uses the right-in animation rather than the
		// default one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
