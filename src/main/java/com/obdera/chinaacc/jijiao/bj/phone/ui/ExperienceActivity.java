/*
 * Trial-experience screen built through BaseUiActivity's hooks: it sets its layout, adds itself to
 * the static activities list, finds and adjusts its views, binds the start, back and call
 * listeners, and fills in the title and hint. The listener objects are created with this activity,
 * and the package-private helpers for signed parameters, saving user IDs and opening the next
 * screen can be called from within the package. The back key and a right swipe both finish the
 * screen with the anim_right_in transition.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.chinaacc.jijiao.bj.phone.service.AreaDao;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.chinaacc.jijiao.bj.phone.util.SwipeDetector;
import com.obdera.frame.util.DeviceUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ExperienceActivity extends BaseUiActivity {
	private Button startButton;
	private Button backButton;
	private Button actionButton;
	private TextView titleTextView;
	private TextView callText;
	private TextView hintText;
	Region region;

	private View lineLeft;

	@Override
	protected void setContentLayout() {
		this.setContentView(R.layout.experience_layout);
	}

	@Override
	protected void addToStack() {
		activities.add(this);
	}

	@Override
	protected void findViews() {
		startButton = (Button) this.findViewById(R.id.startButton);
		lineLeft = this.findViewById(R.id.line_left);
		// INVISIBLE keeps the line's space in the layout, while GONE below removes the action
		// button from it.
		lineLeft.setVisibility(View.INVISIBLE);
		backButton = (Button) this.findViewById(R.id.backButton);
		titleTextView = (TextView) this.findViewById(R.id.titlebarTextView);
		callText = (TextView) this.findViewById(R.id.call);
		hintText = (TextView) this.findViewById(R.id.hintText);
		actionButton = (Button) this.findViewById(R.id.actionButton);
		actionButton.setVisibility(View.GONE);
	}

	@Override
	protected void bindListeners() {
		startButton.setOnClickListener(startClickListener);
		backButton.setOnClickListener(backClickListener);
		callText.setOnClickListener(callClickListener);
	}

	/**
	 * These initializers build the listeners when the activity is constructed, before onCreate, so
	 * bindListeners can attach them as soon as the views are found.
	 */
	private View.OnClickListener startClickListener = new StartExperienceListener(this);

	com.android.volley.Response.Listener<Map<String, String>> successListener = new ExperienceSuccessListener(this);

	com.android.volley.Response.ErrorListener errorListener = new ExperienceErrorListener(this);

	private View.OnClickListener backClickListener = new BackClickListener(this);

	private View.OnClickListener callClickListener = new CallClickListener(this);

	@Override
	protected void initData() {
		titleTextView.setText("试听体验");

		hintText.setText(Html.fromHtml("　　体验用户你好，<font color='#0E85C5'>明天</font>会自动退出体验账户，如仍想体验，你可点击“立即体验”，再次体验。软件好用的话，就点击下面的报名电话，报名吧。会计继续教育，助你一臂之力~"));

	}

	@SuppressLint("SimpleDateFormat")
	final Map<String, String> initManagers() {
		Map<String, String> params = new HashMap<String, String>();
		Date curDate = new Date();
		String currentDate = DateUtils.formatDate(curDate, "yyyy-MM-dd HH:mm:ss");
		String driverID = DeviceUtil.getDeviceId(this);
		String preKey = "YOUR_PKEY_SALT" + driverID + currentDate;
		String key = com.obdera.frame.crypto.Md5Utils.md5(preKey);
		params.put("Pkey", key);
		params.put("Ptime", currentDate);
		params.put("driverID", driverID);
		return params;
	}

	/**
	 * The agent ID goes to both AppPrefs and AppConfig, the member ID only to AppConfig;
	 * startNextActivity reads the agent ID from AppConfig, so it sees a new one only after this
	 * has run.
	 */
	final void saveUserInfo(String userID, String memberID, String agentID) {
		AppPrefs.setUid(userID);
		AppConfig.getInstance().setMemberId(memberID);
		AppPrefs.setAgentId(agentID);
		AppConfig.getInstance().setAgentId(agentID);
	}

	void startNextActivity(Class<?> cls) {
		Bundle mBundle = new Bundle();
		// The user's region, the one stored for the agent, goes on together with skip=true.
		region = AreaDao.loadRegion(AppConfig.getInstance().getAgentId());
		mBundle.putSerializable("region", region);
		mBundle.putBoolean("skip", true);
		openActivity(cls, mBundle);
	}

	/**************
	 * 触屏事件，重写支持滑屏滑动
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		/**
		 * 返回
		 */
		boolean result = true;
		// A right swipe finishes the screen and reports the event as handled without passing it
		// on.
		boolean flag = SwipeDetector.isRightSwipe(ev, true);
		if (flag) {
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
		} else {
			// 如果事件已经处理，则不再向下层传递，否则向下层传递
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	/****
	 * 拦截手机退出键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回
		boolean result;
		// Same back-key handling as BaseUiActivity.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
