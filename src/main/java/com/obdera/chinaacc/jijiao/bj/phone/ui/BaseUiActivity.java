/*
 * Base activity for the app's screens. onCreate fills the shared fields (context, managers, a
 * progress dialog, the runtime class name) and registers a media receiver before handing over to
 * BaseActivity, whose hook methods forward to no-op hooks that subclasses override. It also
 * appends signed, time-stamped query parameters to URLs, serializes cursor rows to XML, and opens
 * or closes screens with slide transitions. onDestroy undoes onCreate: the activity leaves the
 * static list and the activity manager, and the receiver is unregistered.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;

import com.obdera.chinaacc.jijiao.bj.phone.R;
import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.ui.tool.ActivityTool;
import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.util.DateUtils;
import com.obdera.chinaacc.jijiao.bj.phone.view.LoadingView;
import com.obdera.frame.data.DataManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.DeviceUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

/**
 * 基础界面类
 * 
 */
public class BaseUiActivity extends BaseActivity {
	/**
	 * Shared by every instance; it holds only activities whose subclass adds them in addToStack,
	 * and onDestroy removes each one.
	 */
	public static List<Activity> activities = new ArrayList<Activity>();
	protected ProgressDialog progressDialog;
	public ModelApplication application;
	protected ActivityTool activityTool;
	public DataManager dataManager;
	protected AppInitializer activityManager;
	protected LoadingView loadingView;
	protected Context context;
	/**
	 * initManagers replaces this with the runtime class's full name, and releaseRequests cancels
	 * the requests tagged with it, so each subclass cancels under its own name.
	 */
	public String className = "BaseUiActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that anything BaseActivity.onCreate calls already finds
		// these fields set and the receiver registered.
		initManagers();
		registerMediaReceiver();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Default no-op; a subclass puts its setContentView(layoutId) call here, and the
	 * setContentView hook runs it before addToStack.
	 */
	protected void setContentLayout() {

	}

	protected void addToStack() {

	}

	@Override
	protected void findViews() {
	}

	protected void bindListeners() {
	}

	protected void initData() {

	}

	/** The frame's hooks run this class's: layout and extras, listeners, data, and the release of requests. */
	@Override
	protected void setContentView() {
		setContentLayout();
		addToStack();
	}

	@Override
	protected void setListeners() {
		bindListeners();
	}

	@Override
	protected void handleMessage() {
		initData();
	}

	@Override
	protected void release() {
		releaseRequests();
	}

	private void initManagers() {
		context = this;
		activityTool = ActivityTool.getInstance();
		dataManager = DataManager.getInstance();
		// The activity is pushed on the application's appServices here and removed from it in
		// onDestroy.
		activityManager = ((ModelApplication) getApplication()).appServices;
		activityManager.pushActivity(this);
		application = (ModelApplication) getApplication();
		progressDialog = new ProgressDialog(this);
		className = this.getClass().getName();
	}

	/**
	 * 打开新的Activity
	 * 
	 * @param cls
	 * @param mBundle
	 */
	public void openActivity(Class<?> cls, Bundle mBundle) {
		// Extras are copied only when a bundle is given; the anim_left_in and anim_left_out pair
		// replaces the default transition.
		Intent intent = new Intent(this, cls);
		if (null != mBundle) {
			intent.putExtras(mBundle);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
	}

	@Override
	protected void onDestroy() {
		if (activities.contains(this)) {
			activities.remove(this);
		}
		activityManager.removeActivity(this);
		unregisterReceiver(mediaReceiver);
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	public void getHitRect(final View view) {
		// The parent must be a View or the cast fails; the work is posted to it so the hit rect is
		// read after the current pass, normally once layout has given the view its bounds.
		final View parent = (View) view.getParent();
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				// Each edge is moved outward by 50 px in parent coordinates. For example, left
				// 10, top 20, right 40, bottom 60 becomes -40, -30, 90, 110.
				bounds.left -= 50;
				bounds.top -= 50;
				bounds.bottom += 50;
				bounds.right += 50;
				// The delegate is set only above API 10; a parent holds a single TouchDelegate, so
				// a later call for another child of the same parent replaces this one.
				if (android.os.Build.VERSION.SDK_INT > 10) {
					parent.setTouchDelegate(new TouchDelegate(bounds, view));
				}
			}
		});
	}

	/**
	 * A null map returns url unchanged; otherwise each entry is appended encoded, so "p?a=1" with
	 * {b=2} becomes "p?a=1&b=2".
	 */
	public String appendQueryParams(String url,
			Map<String, String> multiQueryParams) {
		if (multiQueryParams != null) {
			Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
			for (Map.Entry<String, String> entry2 : multiQueryParams.entrySet()) {
				uriBuilder.appendQueryParameter(entry2.getKey(),
						entry2.getValue());
			}
			url = uriBuilder.toString();
		}
		return url;
	}

	protected String buildUrl(String url) {
		url = appendQueryParams(url, commonParams());
		return url;
	}

	/**
	 * Ptime is the current time as yyyy-MM-dd HH:mm:ss, and pkey is the MD5 of a fixed prefix
	 * followed by agentID, uid and that same time string; agentID falls back to AppConfig when
	 * AppPrefs holds none.
	 */
	protected Map<String, String> commonParams() {
		String uid = AppPrefs.getUid();
		Map<String, String> params = new HashMap<String, String>();
		Date curDate = new Date();
		String currentDate = DateUtils.formatDate(curDate, "yyyy-MM-dd HH:mm:ss");
		String agentID = AppPrefs.getAgentId();
		if (agentID == null) {
			agentID = AppConfig.getInstance().getAgentId();
		}
		String preKey = "YOUR_PKEY_SALT" + agentID + uid + currentDate;
		String key = com.obdera.frame.crypto.Md5Utils.md5(preKey);
		params.put("pkey", key);
		params.put("Ptime", currentDate);
		params.put("uid", uid);
		params.put("agentID", agentID);
		return params;
	}

	public void dismissProgress() {
		// Does nothing while the activity is finishing, when there is no dialog, or when it is not
		// showing.
		if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showToast(String message) {
		ToastUtil.show(this, message);
	}

	/**
	 * 注册sdcard变化的监听,sdcard插入、移除及更改时接收广播信息
	 */
	@SuppressWarnings("deprecation")
	private void registerMediaReceiver() {
		// Media broadcasts carry the volume as a file URI, so without addDataScheme("file") none
		// of these actions would match.
		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		mediaFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, mediaFilter);
	}

	/**
	 * Writes a ret root holding DeviceID, Source fixed at 1, MemberID, Uid and agentID, then one
	 * Node per cursor row with an element per column named after it; null values become empty
	 * elements. Rows are read from the cursor's current position onward, and the cursor is left at
	 * its end without being closed. Any exception yields an empty string instead of partial XML.
	 */
	public String cursorToXml(Cursor cl) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		String agentID = AppPrefs.getAgentId();
		String uid = AppPrefs.getUid();

		String memberID = AppPrefs.getMemberId();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			String deviceID = DeviceUtil.getDeviceId(this);
			int source = 1;
			serializer.setOutput(outStream, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "ret");
			serializer.startTag("", "DeviceID");
			serializer.text(deviceID);
			serializer.endTag("", "DeviceID");
			serializer.startTag("", "Source");
			serializer.text(source + "");
			serializer.endTag("", "Source");
			serializer.startTag("", "MemberID");
			serializer.text(memberID);
			serializer.endTag("", "MemberID");
			serializer.startTag("", "Uid");
			serializer.text(uid);
			serializer.endTag("", "Uid");
			serializer.startTag("", "agentID");
			serializer.text(agentID);
			serializer.endTag("", "agentID");
			while (cl.moveToNext()) {

				serializer.startTag("", "Node");
				for (int i = 0; i < cl.getColumnCount(); i++) {
					serializer.startTag("", cl.getColumnName(i));
					if (cl.getString(i) != null) {

						serializer.text(cl.getString(i));
					} else {
						serializer.text("");
					}
					serializer.endTag("", cl.getColumnName(i));
				}
				serializer.endTag("", "Node");
			}
			serializer.endTag("", "ret");
			serializer.endDocument();
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			return "";
		}

		return new String(outStream.toByteArray());
	}

	/**
	 * Like cursorToXml, but the header holds only DeviceID and Source; when bb is false, an
	 * agentID element follows the column at index 1 in each Node, so a cursor with fewer than two
	 * columns gets none.
	 */
	public String cursorToXmlWithAgent(boolean bb, Cursor cl) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		String agentID = AppPrefs.getAgentId();
		try {
			XmlSerializer serializer = Xml.newSerializer();
			String deviceID = DeviceUtil.getDeviceId(this);
			int source = 1;
			serializer.setOutput(outStream, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "ret");
			serializer.startTag("", "DeviceID");
			serializer.text(deviceID);
			serializer.endTag("", "DeviceID");
			serializer.startTag("", "Source");
			serializer.text(source + "");
			serializer.endTag("", "Source");
			while (cl.moveToNext()) {

				serializer.startTag("", "Node");
				for (int i = 0; i < cl.getColumnCount(); i++) {
					serializer.startTag("", cl.getColumnName(i));
					if (cl.getString(i) != null) {
						if ("LastPlayTime".equals(cl.getColumnName(i))) {

							// The value is divided by 1000 and rounded half up: 12500 gives 13 and
							// 12499 gives 12. A value that is not an int fails parseInt, and the
							// method returns an empty string.
							int time = Integer.parseInt(cl.getString(i));
							BigDecimal dd = new BigDecimal(time);
							BigDecimal d = new BigDecimal(1000);
							BigDecimal div = dd
									.divide(d, 0, BigDecimal.ROUND_HALF_UP);
							serializer.text(div.intValue() + "");
						} else {
							serializer.text(cl.getString(i));
						}
					} else {
						serializer.text("");
					}
					serializer.endTag("", cl.getColumnName(i));
					// 在第二列之后插入 agentID
					if (!bb) {
						if (i == 1) {
							serializer.startTag("", "agentID");
							serializer.text(agentID);
							serializer.endTag("", "agentID");
						}
					}
				}
				serializer.endTag("", "Node");
			}
			serializer.endTag("", "ret");
			serializer.endDocument();
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			return "";
		}

		return new String(outStream.toByteArray());
	}

	/**
	 * Built with the instance, so it exists before onCreate registers it and is the same object
	 * that onDestroy unregisters.
	 */
	private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {

			} else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {

			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {

			} else if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {

			} else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {

			} else if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
			}
		}
	};

	/***
	 * 显示确认退出的对话框
	 * 
	 * @param flag
	 */
	public void showExitDialog(final boolean flag) {
		// Only a confirm button is offered; ExitConfirmListener receives this activity and flag,
		// and the back key can still cancel the dialog.
		new AlertDialog.Builder(context).setTitle("退出提示")
		.setMessage("您真的要退出吗?").setPositiveButton("确定", new ExitConfirmListener(this, flag)).show();
	}
	
	/****
	 * 拦截手机退出键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回
		boolean result;
		// Back finishes the screen with the anim_right_in exit transition and consumes the key;
		// every other key goes to BaseActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.anim_right_in);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * The release hook calls this to cancel, through BaseApplication, the requests held under this
	 * activity's class name.
	 */
	protected void releaseRequests() {
		com.obdera.frame.log.Logger.info("info", "release " + className + "'S  request");
		BaseApplication.getInstance().cancelRequests(className);
	}
	

}
