/*
 * Displays a course handout for the current video inside a WebView, fetching it from a server or
 * reading an encrypted local copy. load() resets state and asks CourseStatusUtil whether a local
 * copy exists. Status -1 triggers a signed request to the new handout API, and a response code "2"
 * from it falls back to the old API; otherwise the local paper.xml is decrypted. Each successful
 * path sets paperLoaded, escapes the text and pushes it into the page opened by init() through
 * javascript:setContent, and paperLoaded then gates the later content, sync and font calls. Page
 * callbacks arrive through the "js" bridge and are forwarded to listeners or posted to the main
 * thread.
 */
package com.obdera.chinaacc.jijiao.bj.phone.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;

/**
 * 讲义视图
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class PaperUI extends WebView {

	/** 讲义数据 */
	public String paperData;
	// Supplies the video id for request parameters and the local lookup; setCurrentVideo replaces
	// it without clearing paperLoaded, so load() fetches for the new video only after reset().
	private com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem currentVideo; // 当前的视频
	private JavaScriptInterface jsInterface;
	// Holds the last value sent by syncPaper; reset() clears it to "", while lastSyncContent keeps
	// the old value.
	public String syncContent; // 同步内容
	private String lastSyncContent;
	private String cwareId; // 课件ID
	private String paperId; // 讲义ID
	private String paperPath; // 讲义path
	// Set only after a handout was parsed or decrypted; shwoPaper, syncPaper and setStyle do
	// nothing while it is false, and load() returns early while it is true.
	public boolean paperLoaded = false; // 讲义已经加载完毕
	boolean pending = false;
	// True after a new-API success; requestOldPaper sets it false before its network check, so it
	// reads false even when no old request was sent.
	public boolean isNewPaper = true; // 从哪取的讲义 是否是新接口
	Activity activity;
	// Handler
	Handler mainHandler;

	// pointId is kept as paperId for the local lookup and imageApi as paperPath for the old API;
	// updateUI creates mainHandler before init registers the bridge that posts to it.
	public PaperUI(Activity activity,
			com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem course, String cwareId,
			String pointId, String imageApi) {
		super(activity);
		this.activity = activity;
		this.currentVideo = course;
		this.cwareId = cwareId;
		this.paperId = pointId;
		this.paperPath = imageApi;
		// 初始化UI
		this.updateUI();
		// 初始化WebView
		this.init();
	}

	/** 视频切换时设置 当期课件信息 */
	public void setCurrentVideo(com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem video) {
		this.currentVideo = video;
	}

	private OldPaperListener oldPaperListener;

	// Returns silently when offline. The key is the MD5 of cwareId, the trimmed video id, the
	// formatted current time and a constant suffix, and the same time is sent as keytime; e.g.
	// cwareId "12" and video id " 34 " hash "1234" followed by the time and the suffix.
	private void requestNewPaper() {
		com.obdera.frame.log.Logger.info("PaperUI", "请求新讲义");
		if (!com.obdera.frame.util.NetUtil.isNetworkAvailable(activity))
			return;
		String videoId = currentVideo.getVideoId().trim();
		String time = com.obdera.frame.util.DateUtil.format(new Date());
		String keyValue = cwareId + videoId + time + "YOUR_NEW_PAPER_KEY_SALT";
		String key = com.obdera.frame.crypto.Md5Utils.md5(keyValue);
		Map<String, String> params = new HashMap<String, String>();
		params.put("cwareID", cwareId);
		params.put("id", videoId);
		params.put("keytime", time);
		params.put("key", key);
		String realURL = com.obdera.frame.config.ConfigManager.getInstance().getProperties().getProperty("classxapi")
				+ "/Netwangxiao/api/GetKcjy.aspx";
		// 获取新讲义的URL
		String url = com.obdera.frame.util.HttpUtils.buildUrl(realURL, params);
		// Both listeners receive this view so they can call back into it; the error listener also
		// gets the final url.
		com.android.volley.toolbox.j request = new com.android.volley.toolbox.j(0, url,
				new NewPaperSuccessListener(this), new NewPaperErrorListener(this,
						url));
		com.obdera.frame.activity.BaseApplication.getInstance().addToRequestQueue(request);
	}

	// A null stream is ignored with no message. Code "1" stores the handout and passes the raw
	// timelist object to timelistListener, code "2" switches to the old API, and any other code
	// shows a failure toast.
	final void getNewPaperResponseSuccess(InputStream is) {
		if (is != null) {
			Map<String, Object> result = com.obdera.classroom.cdelplayer.paper.PaperXmlParser
					.parsePaperXml(is);
			String code = (String) result.get("code");
			if (code.equals("1")) {
				paperLoaded = true;
				isNewPaper = true;
				paperData = (String) result.get("paper");
				// Escaped so the text can sit inside the single-quoted JavaScript string built by
				// shwoPaper.
				shwoPaper(com.obdera.frame.codec.EscapeUtils.escape(paperData));
				if (timelistListener != null) {
					timelistListener.onTimelistSuccess(result.get("timelist"));
				}
			} else if (code.equals("2")) {
				// 获取老版讲义
				requestOldPaper();
			} else {
				com.obdera.frame.widget.ToastUtil.show(activity.getApplicationContext(),
						"讲义加载失败");
			}
		}
	}

	// 获取旧的讲义
	private void requestOldPaper() {
		isNewPaper = false;
		if (!com.obdera.frame.util.NetUtil.isNetworkAvailable(activity))
			return;
		// 获取老讲义的URL
		String time = com.obdera.frame.util.DateUtil.format(new Date());
		// Unlike the new API, this key hashes only the constant prefix and the time, with no
		// course or video id.
		String keyTime = "YOUR_OLD_PAPER_KEY_SALT" + time;
		String key = com.obdera.frame.crypto.Md5Utils.md5(keyTime);
		Map<String, String> params = new HashMap<String, String>();
		params.put("Pkey", key);
		params.put("Ptime", time);
		params.put("id", currentVideo.getVideoId().trim());
		// Sends the imageApi value given to the constructor.
		params.put("pathurl", paperPath);
		String realURL = com.obdera.frame.config.ConfigManager.getInstance().getProperties().getProperty("classapi")
				+ "/netwangxiao/api/getKcjy.ashx";
		String url = com.obdera.frame.util.HttpUtils.buildUrl(realURL, params);
		com.android.volley.toolbox.j request = new com.android.volley.toolbox.j(0, url,
				new OldPaperSuccessListener(this), new OldPaperErrorListener(this,
						url));
		com.obdera.frame.activity.BaseApplication.getInstance().addToRequestQueue(request);
	}

	// The raw response is rewritten by PaperFormatter using paperPath and the "imageapi" property
	// before display; a null stream shows the failure toast, and oldPaperListener is told only on
	// success.
	final void getOldPaperResponseSuccess(InputStream is) {
		if (is != null) {
			String resultInfo = readAsString(is);
			String formatURL = com.obdera.frame.config.ConfigManager.getInstance().getProperties().getProperty(
					"imageapi");
			paperData = com.obdera.frame.player.PaperFormatter.format(resultInfo, paperPath, formatURL);
			paperLoaded = true;
			isNewPaper = false;
			shwoPaper(com.obdera.frame.codec.EscapeUtils.escape(paperData));
			if (oldPaperListener != null) {
				oldPaperListener.onOldPaperSuccess();
			}
		} else {
			com.obdera.frame.widget.ToastUtil
					.show(activity.getApplicationContext(), "讲义加载失败");
		}
	}

	public void load() {
		// 如果讲义已经加载过 直接返回--无需加载
		if (paperLoaded)
			return;

		// Clears paperLoaded and syncContent so that a failed load leaves the view gated off.
		reset();
		// 获取本地数据
		int paperExits = com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil.getStatus(
				paperId, currentVideo.getVideoId());
		if (paperExits == -1) { // 本地无讲义 从服务器获取讲义
			requestNewPaper();
		} else { // 本地有讲义
			loadLocalPaper(com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil
					.getLocalPath(paperId, currentVideo.getVideoId()));
			// Called whenever a local copy exists, even if decryption in loadLocalPaper failed.
			if (localTimelistListener != null)
				localTimelistListener.onTimelistLocal();
		}
	}

	/** 加载本地讲义 */
	private void loadLocalPaper(String paperPath) {
		// An empty path or an empty device key returns with paperLoaded still false from reset().
		if (!com.obdera.frame.util.HttpUtils.isNotEmpty(paperPath))
			return;
		if (!com.obdera.frame.util.HttpUtils.isNotEmpty(com.obdera.frame.util.KeyUtil.getKey(activity)))
			return;
		String paperAbsPath = paperPath + File.separator;
		File paperFile = new File(paperAbsPath, "paper.xml");
		InputStream paperInputStream;
		try {
			paperInputStream = new FileInputStream(paperFile);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			com.obdera.frame.log.Logger.error("PaperUI", e1.toString());
			paperLoaded = false;
			return;
		}
		String xml = readAsString(paperInputStream);
		// First tries the device key; a BadPaddingException retries with a key stored in
		// preferences under cwareId plus the video id, and if that key is empty or also fails,
		// paperLoaded stays false. Any other exception is logged and clears the flag.
		try {
			// 读取讲义
			paperData = com.obdera.frame.crypto.CryptoUtil.decrypt(
					com.obdera.frame.util.KeyUtil.getKey(activity), xml);
			paperLoaded = true;
		} catch (BadPaddingException e1) {
			try {
				String key = com.obdera.chinaacc.jijiao.bj.phone.util.PrefsHelper
						.getString(cwareId + currentVideo.getVideoId());
				if (com.obdera.frame.util.HttpUtils.isNotEmpty(key)) {
					paperData = com.obdera.frame.crypto.CryptoUtil.decrypt(key, xml);
					paperLoaded = true;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			com.obdera.frame.log.Logger.error("PaperUI", e.toString());
			paperLoaded = false;
		}
		if (paperLoaded) {
			String result = com.obdera.frame.codec.EscapeUtils.escape(paperData);
			shwoPaper(result);
		}
		// Closed after decryption on every path that opened the file; the FileNotFound branch
		// returned before a stream existed.
		try {
			paperInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// The "\\A" delimiter matches only at the start of input, so next() returns the whole stream
	// as one token; an empty stream yields "".
	private static String readAsString(InputStream in) {
		java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	/** 重置讲义 */
	public void reset() {
		paperLoaded = false;
		syncContent = "";
	}

	/** 展示讲义 */
	public void shwoPaper(String result) {
		if (paperLoaded && com.obdera.frame.util.HttpUtils.isNotEmpty(result)) {
			String url = "javascript:setContent('" + result + "<br/><br/>')";
			loadUrl(url);
		}
	}

	// Re-escapes the stored paperData itself, so onLayout and the page's clickOnAndroid callback
	// can redraw the handout without a new load.
	public void shwoPaper() {
		if (com.obdera.frame.util.HttpUtils.isNotEmpty(paperData)) {
			String result = com.obdera.frame.codec.EscapeUtils.escape(paperData);
			if (paperLoaded && com.obdera.frame.util.HttpUtils.isNotEmpty(result)) {
				String url = "javascript:setContent('" + result + "<br/><br/>')";
				loadUrl(url);
			}
		}
	}

	// The value is recorded in both fields before the page's setDIV is called.
	public void syncPaper(String synctime) {
		if (paperLoaded && com.obdera.frame.util.HttpUtils.isNotEmpty(synctime)) {
			syncContent = synctime;
			lastSyncContent = synctime;
			String url = "javascript:setDIV('" + synctime + "')";
			loadUrl(url);
		}
	}

	/** 设置讲义样式 */
	public void setStyle(String fontSize) {
		// Calls the same page function setDIV as syncPaper, with the font size as its argument.
		if (paperLoaded && com.obdera.frame.util.HttpUtils.isNotEmpty(fontSize)) {
			String url = "javascript:setDIV('" + fontSize + "')";
			loadUrl(url);
		}
	}

	/** 设置讲义样式为白天模式 */
	public void setStyleDay() {
		// Unlike setStyle, the day and night calls are sent even before a handout has loaded.
		String url = "javascript:setStyleDay()";
		loadUrl(url);
	}

	/** 设置讲义样式为夜晚模式 */
	public void setStyleNight() {
		String url = "javascript:setStyleNight()";
		loadUrl(url);
	}

	class JavaScriptInterface {

		@JavascriptInterface
		public void syncPlayer(String syncContent) {
			if (PaperUI.this.syncPlayerListener != null) {
				PaperUI.this.syncPlayerListener.onSyncText(syncContent);
			}
		}

		@JavascriptInterface
		public void clickOnAndroid() {
			// loadUrl must run on the UI thread, so the redraw is posted to mainHandler.
			mainHandler.post(new Runnable() {

				@Override
				public void run() {
					shwoPaper();
				}
			});
		}

		@JavascriptInterface
		public String unescape(String xml) {
			// Returned unchanged when EscapeUtils.unescape throws.
			String unescape = "讲义暂未开通";
			try {
				unescape = com.obdera.frame.codec.EscapeUtils.unescape(xml);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return unescape;
		}
	}

	private void updateUI() {
		// Bound to the main looper so that bridge callbacks can reach the UI thread.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Re-pushes the content on each layout pass, before the normal layout.
		shwoPaper();
		super.onLayout(changed, l, t, r, b);
	}

	public void init() {
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 设置不缓存表单数据
		webSettings.setSaveFormData(false);
		// 设置不保存密码
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(true); // 支持缩放

		// 通过alert处理js事件
		this.setWebChromeClient(new AlertChromeClient());
		// Exposed to page scripts under the name "js" by the next call.
		jsInterface = new JavaScriptInterface();
		// 加入js与java交互的对象
		addJavascriptInterface(jsInterface, "js");
		// 加载讲义展示框
		loadUrl("file:///android_asset/blank.html");
		// 滚动条覆盖在内容之外
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	// Confirms every alert at once and returns true, so page alerts never show a dialog.
	final class AlertChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			result.confirm();
			return true;
		}
	}

	/** 释放讲义 */
	public void release() {

	}

	// Receives the timelist object from a successful new-API response.
	private TimelistListener timelistListener;

	public void setOnTimelistSuccessListener(TimelistListener listener) {
		this.timelistListener = listener;
	}

	// Notified from load() when a local copy is used instead of a server request.
	private LocalTimelistListener localTimelistListener;

	public void setOnTimelistLocalListener(LocalTimelistListener listener) {
		this.localTimelistListener = listener;
	}

	public void setOnOldPaperSuccessListener(OldPaperListener listener) {
		this.oldPaperListener = listener;
	}

	/** 同步播放器 */
	public static interface SyncPlayerListener {
		public void onSyncText(String syncText);
	}
	// Receives the text the page sends through the bridge's syncPlayer.
	private SyncPlayerListener syncPlayerListener;

	public void setOnSyncPlayerListener(SyncPlayerListener listener) {
		this.syncPlayerListener = listener;
	}
}
