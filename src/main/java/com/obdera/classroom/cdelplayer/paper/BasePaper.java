/*
 * Shows lecture-note HTML in a WebView by calling JavaScript functions in a blank local page
 * loaded at construction. Content is pushed with javascript:setContent; until PageClient marks a
 * page finished, each attempt is reposted through uiHandler every 100 ms. Once ready, syncPaper
 * moves the page to a div with setDIV. The page calls back through the "js" bridge, which forwards
 * div clicks to the PaperListener. Text size is mapped between percentage values (40, 70, 100,
 * 130, 160) and WebSettings.TextSize.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.classroom.R;
import com.obdera.classroom.cdelplayer.PlayerSettings;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.codec.EscapeUtils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.HttpUtils;

/**
 * 基本的讲义视图类型
 * 
 */
public class BasePaper extends WebView {
	/**
	 * Raw, unescaped paper content; showPaper() escapes it only at the moment it is injected.
	 */
	protected String html;
	protected Activity activity;
	/**
	 * While true, onTouchEvent returns false, so the view does not scroll, zoom or follow links.
	 */
	protected boolean lockscreen = false;
	protected PaperListener listener;
	/**
	 * Gate for syncPaper. Subclasses set it once content has arrived, and reset() clears it.
	 */
	protected boolean ready = false;
	/**
	 * Id of the div most recently accepted by syncPaper; an empty string means none yet.
	 */
	protected String divId = "";
	TimeList timeList = null;
	/**
	 * Main-looper handler that moves work requested from JavaScript onto the UI thread; release()
	 * clears it.
	 */
	private Handler handler;
	private JavaScriptInterface jsInterface;
	/**
	 * Becomes true only when the page that finishes is the blank asset page.
	 */
	private boolean pageLoaded = false;
	/**
	 * Becomes true after any page finishes and is never reset, so later content goes straight into
	 * the page.
	 */
	private boolean pageFinished = false;

	public boolean isReady() {
		return ready;
	}

	protected void setReady(boolean ready) {
		this.ready = ready;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getDivID() {
		return divId;
	}

	public void setDivID(String divId) {
		this.divId = divId;
	}

	public TimeList getTimelist() {
		return timeList;
	}

	public void setTimelist(TimeList timeList) {
		this.timeList = timeList;
	}

	public boolean isLockscreen() {
		return lockscreen;
	}

	public void setLockscreen(boolean lockscreen) {
		this.lockscreen = lockscreen;
	}

	public void setBasePaperListener(PaperListener listener) {
		this.listener = listener;
	}

	/**
	 * TimeList comes from TimeList.getInstance before init(). findViews() then applies the saved
	 * font size to the settings that init() prepared.
	 */
	public BasePaper(Activity activity) {
		super(activity);
		this.activity = activity;
		this.timeList = TimeList.getInstance(activity);
		init();
		findViews();
	}

	/**
	 * Message what 1 carries an already escaped content string. Re-entering showPaper(String)
	 * either injects it or posts it again, which polls every 100 ms until pageFinished is true.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showPaper((String) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 初始化WebView参数并加入JS接口
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void init() {
		// JavaScript must be on for every javascript: call below and for the "js" bridge.
		WebSettings settings = this.getSettings();
				settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(true);
		setWebChromeClient(new ChromeClient());
		setWebViewClient(new PageClient());

		this.handler = new Handler(Looper.getMainLooper());
		this.jsInterface = new JavaScriptInterface();
		// Exposes the bridge to page scripts as the global "js", giving them unescape,
		// clickOnAndroid and syncPlayer.
		addJavascriptInterface(jsInterface, "js");
				// Later javascript: calls such as setContent and setDIV depend on functions
				// defined by the page loaded here.
				loadUrl("file:///android_asset/blank.html");
		setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/**
	 * Expects data that is already escaped, because it is placed inside single quotes unchanged.
	 * Null or empty data is ignored. If the page has not finished, the call is retried 100 ms
	 * later through uiHandler.
	 */
	public void showPaper(String data) {
		if (HttpUtils.isNotEmpty(data)) {
			if (pageFinished) {
				this.loadUrl("javascript:setContent('" + data + "')");
			} else {
				Message msg = uiHandler.obtainMessage(1, data);
				uiHandler.sendMessageDelayed(msg, 100);
			}
		}
	}

	/**
	 * Shows the stored html field; nothing happens while it is null or empty.
	 */
	public void showPaper() {
		if (HttpUtils.isNotEmpty(html)) {
			loadContent(html);
		}
	}

	/**
	 * Escapes with EscapeUtils.escape on each call; a deferred retry carries the escaped string,
	 * so it is not escaped twice.
	 */
	private void loadContent(String data) {
		if (pageFinished) {
			this.loadUrl("javascript:setContent('" + EscapeUtils.escape(data)
					+ "')");
		} else {
			Message msg = uiHandler.obtainMessage(1,
					EscapeUtils.escape(data));
			uiHandler.sendMessageDelayed(msg, 100);
		}
	}

	/**
	 * Ignored while not ready or when id is empty; in that case divId also keeps its old value.
	 */
	public void syncPaper(String id) {
		if (isReady() && HttpUtils.isNotEmpty(id)) {
			divId = id;
			this.loadUrl("javascript:setDIV('" + toJsString(divId) + "')");
		}
	}

	/**
	 * 设置背景色
	 * 
	 * @param color
	 *            色值
	 */
	public void setIBackgroundColor(String color) {
		// The color string is encoded with toJsString, so no character in it can end the quoted
		// literal.
		this.loadUrl("javascript:setBackgroundColor('" + toJsString(color) + "')");
	}

	/**
	 * 转换为JS字符串字面量内容，非字母数字字符以\\uXXXX形式表示
	 */
	private static String toJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				// %04x always yields four lowercase hex digits, because a char is at most 0xFFFF.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * 设置日间模式
	 */
	public void setStyleDay() {
		this.loadUrl("javascript:setStyleDay()");
	}

	/**
	 * 设置夜间模式
	 */
	public void setStyleNight() {
		this.loadUrl("javascript:setStyleNight()");
	}

	class PageClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			if (url.equals("file:///android_asset/blank.html")){
				pageLoaded = true;
			}
			pageFinished = true;
			super.onPageFinished(view, url);
		}

	}

	/**
	 * Confirms every alert() at once and returns true, so no dialog appears and page scripts are
	 * not blocked.
	 */
	final class ChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			result.confirm();
			return true;
		}
	}

	/**
	 * Applies the saved font percentage. Values other than 40/70/100/130/160 leave NORMAL.
	 */
	private void findViews() {
		WebSettings sett = this.getSettings();
		int pSize = PlayerSettings.getPaperFontSize();
		WebSettings.TextSize size = WebSettings.TextSize.NORMAL;
		switch (pSize) {
		case 40:
			size = WebSettings.TextSize.SMALLEST;
			break;
		case 70:
			size = WebSettings.TextSize.SMALLER;
			break;
		case 100:
			size = WebSettings.TextSize.NORMAL;
			break;
		case 130:
			size = WebSettings.TextSize.LARGER;
			break;
		case 160:
			size = WebSettings.TextSize.LARGEST;
			break;
		}
		sett.setTextSize(size);
	}

	/**
	 * Reads the WebView's current TextSize rather than the saved preference and maps it back to a
	 * percentage; an unmatched size gives 100.
	 */
	public int getFontSize() {
		int pSize = 100;
		WebSettings sett = this.getSettings();
		PlayerSettings.getPaperFontSize();
		WebSettings.TextSize size = sett.getTextSize();
		if (size == WebSettings.TextSize.SMALLEST) {
			pSize = 40;
		} else if (size == WebSettings.TextSize.SMALLER) {
			pSize = 70;
		} else if (size == WebSettings.TextSize.NORMAL) {
			pSize = 100;
		} else if (size == WebSettings.TextSize.LARGER) {
			pSize = 130;
		} else if (size == WebSettings.TextSize.LARGEST) {
			pSize = 160;
		}
		return pSize;
	}

	/**
	 * Any value outside the five steps, for example 120, falls back to NORMAL.
	 */
	public void setFontSize(int fontSize) {
		WebSettings sett = this.getSettings();
		switch (fontSize) {
		case 40:
			sett.setTextSize(WebSettings.TextSize.SMALLEST);
			break;
		case 70:
			sett.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 100:
			sett.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 130:
			sett.setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 160:
			sett.setTextSize(WebSettings.TextSize.LARGEST);
			break;
		default:
			sett.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		}
	}

	// Js与Android交互类
	class JavaScriptInterface {

		@JavascriptInterface
		public String unescape(String content) {
			String result = "";
			try {
				result = EscapeUtils.unescape(content);
			} catch (Exception e) {
				result = activity.getString(R.string.player_error_paper);
				e.printStackTrace();
				Logger.error("BasePaper", result);
			}
			return result;
		}

		@JavascriptInterface
		public void clickOnAndroid() {
			// Bridge methods run on a WebView background thread, and loadUrl must run on the UI
			// thread, so the call is posted to the main-looper handler.
			handler.post(new Runnable() {

				@Override
				public void run() {
					BasePaper.this.loadUrl("javascript:setContent()");
				}
			});

		}

		@JavascriptInterface
		public void syncPlayer(String id) {
			// Passes the clicked div id on the bridge thread. With no listener the click is
			// dropped.
			if (listener != null) {
				listener.onDivClick(id);
			}
		}
	}

	/**
	 * 回复到初始状态
	 */
	public void reset() {
		// Clears only the fields; the content already shown in the WebView stays until new content
		// is set.
		this.setReady(false);
		this.setHtml("");
	}

	/**
	 * 释放资源
	 */
	public void release() {
		this.activity = null;
		// Cancels pending requests tagged "BasePaper" through the application singleton.
		BaseApplication.getInstance().cancelRequests("BasePaper");
		if (handler!=null) {
			handler = null;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while locked means the event is not consumed and WebView handling is
		// skipped.
		if (lockscreen) {
			return false;
		}
		return super.onTouchEvent(event);
	}
}
