/*
 * Singleton front over string preferences kept by PrefsHelper. Every value is stored as text, and
 * booleans and ints are parsed on each read. Each write commits at once. The uid, areaId and
 * agentId values go through AppPrefs, and getValue reads ConfigManager's properties instead.
 * Several methods are aliases of one key: five getters read playOnlyWifi and three setters write
 * autoLogin, so changing a key changes what all of its aliases report.
 */
package com.obdera.chinaacc.jijiao.bj.phone.config;

import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.util.PrefsHelper;
import com.obdera.frame.config.ConfigManager;

/**
 * 应用设置，存于 PrefsHelper。uid、areaId、agentId、memberId 与 AppPrefs 中的是同一份值。
 */
public class AppConfig {

	private static AppConfig instance;

	/**
	 * Created lazily under the class lock; the instance holds no state, since all values live in
	 * PrefsHelper.
	 */
	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	private void put(String key, String value) {
		PrefsHelper.putString(key, value);
		// Committing after every put makes each setter persist on its own, without a separate save
		// step.
		PrefsHelper.commit();
	}

	private boolean getBoolean(String key, boolean defValue) {
		String value = PrefsHelper.getString(key);
		// An empty stored string counts as unset and yields the default; any other text that is
		// not "true" (case ignored) gives false, so a stored "yes" reads false even where the
		// default is true.
		return "".equals(value) ? defValue : Boolean.parseBoolean(value);
	}

	private void putBoolean(String key, boolean value) {
		put(key, String.valueOf(value));
	}

	private int getInt(String key) {
		try {
			// Null, empty or non-numeric text all give 0, so an unset playMode or downloadMode
			// reads as 0.
			return Integer.parseInt(PrefsHelper.getString(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void putInt(String key, int value) {
		put(key, String.valueOf(value));
	}

	/** config.properties 中的值 */
	public String getValue(String key) {
		// Properties.getProperty returns null when the key is absent.
		return ConfigManager.getInstance().getProperties().getProperty(key);
	}

	// 机构 id（选中的地区）
	public String getAgentId() {
		return AppPrefs.getAgentId();
	}

	public String getDefaultAgentId() {
		return getAgentId();
	}

	public void setAgentId(String agentId) {
		AppPrefs.setAgentId(agentId);
	}

	public void setRegionId(String regionId) {
		// Writes the same AppPrefs agent id as setAgentId, so the two setters overwrite each
		// other.
		AppPrefs.setAgentId(regionId);
	}

	public String getUid() {
		return AppPrefs.getUid();
	}

	public void setUid(String uid) {
		AppPrefs.setUid(uid);
	}

	public String getAreaId() {
		return AppPrefs.getAreaId();
	}

	public void setAreaId(String areaId) {
		AppPrefs.setAreaId(areaId);
	}

	/** 与 AppPrefs.getMemberId 同一个键 */
	public String getMemberId() {
		return PrefsHelper.getString("memberId");
	}

	public void setMemberId(String memberId) {
		put("memberId", memberId);
	}

	/** 多账号时选中的 userID */
	public String getUserId() {
		return PrefsHelper.getString("userId");
	}

	public void setUserName(String userName) {
		// Stores the name under the userId key, so getUserId returns what was set here.
		put("userId", userName);
	}

	public int getVersionCode() {
		return getInt("versionCode");
	}

	public void setVersionCode(int versionCode) {
		putInt("versionCode", versionCode);
	}

	/** 是否已同意隐私政策；同意后才初始化各服务 */
	public boolean isPrivacyAccepted() {
		return getBoolean("privacyAccepted", false);
	}

	public boolean isInitEnabled() {
		// Reads the same privacyAccepted flag as isPrivacyAccepted.
		return isPrivacyAccepted();
	}

	public void setPrivacyAccepted(boolean accepted) {
		putBoolean("privacyAccepted", accepted);
	}

	public boolean isLogEnabled() {
		return getBoolean("logEnabled", false);
	}

	public boolean isPermissionsGranted() {
		return getBoolean("permissionsGranted", false);
	}

	/** 引导页显示过之前为 true */
	public boolean isGuideRequired() {
		// Stays true until setShowGuide(false) is stored.
		return getBoolean("showGuide", true);
	}

	public void setShowGuide(boolean show) {
		putBoolean("showGuide", show);
	}

	/** 登录成功后为 true，退出后为 false */
	public boolean isAutoLoginEnabled() {
		return getBoolean("autoLogin", false);
	}

	public void setAutoLogin(boolean autoLogin) {
		putBoolean("autoLogin", autoLogin);
	}

	public void setLogin(boolean login) {
		// setLogin and setLoggedIn both write the autoLogin flag that isAutoLoginEnabled reads.
		setAutoLogin(login);
	}

	public void setLoggedIn(boolean loggedIn) {
		setAutoLogin(loggedIn);
	}

	public void setLoginStarted(boolean started) {
		putBoolean("loginStarted", started);
	}

	public boolean isRememberPassword() {
		// Defaults to true when nothing has been stored.
		return getBoolean("rememberPassword", true);
	}

	/** 该机构上次使用的登录方式 id */
	public String getSubjectIdForAgent(String agentId) {
		// The key is per agent: agentId "12" reads "loginType_12", the key setLoginType writes.
		return PrefsHelper.getString("loginType_" + agentId);
	}

	public void setLoginType(String agentId, String loginTypeId) {
		put("loginType_" + agentId, loginTypeId);
	}

	public boolean isFirstLogin(String agentId) {
		// Each agent counts as a first login until setFirstLogin(agentId, false) is stored for it.
		return getBoolean("firstLogin_" + agentId, true);
	}

	public void setFirstLogin(String agentId, boolean first) {
		putBoolean("firstLogin_" + agentId, first);
	}

	/** 播放模式：0 视频，1 音频 */
	public int getPlayMode() {
		return getInt("playMode");
	}

	public int getVideoType() {
		// getVideoType and getPlayType both return the playMode value.
		return getPlayMode();
	}

	public int getPlayType() {
		return getPlayMode();
	}

	public void setPlayMode(int mode) {
		putInt("playMode", mode);
	}

	/** 下载模式：0 视频，1 音频 */
	public int getDownloadMode() {
		return getInt("downloadMode");
	}

	public int getDownloadMediaType() {
		return getDownloadMode();
	}

	public void setDownloadMode(int mode) {
		putInt("downloadMode", mode);
	}

	/** 仅在 WiFi 下播放，默认开 */
	public boolean isPlayOnlyWifi() {
		// Defaults to on; isOnlyWifi, isWifiOnly, isPlayWifiCheck and isWarnOnMobileData all
		// return this same value.
		return getBoolean("playOnlyWifi", true);
	}

	public boolean isOnlyWifi() {
		return isPlayOnlyWifi();
	}

	public boolean isWifiOnly() {
		return isPlayOnlyWifi();
	}

	public boolean isPlayWifiCheck() {
		return isPlayOnlyWifi();
	}

	public boolean isWarnOnMobileData() {
		return isPlayOnlyWifi();
	}

	public void setPlayOnlyWifi(boolean onlyWifi) {
		putBoolean("playOnlyWifi", onlyWifi);
	}

	public boolean isDebugMode() {
		return getBoolean("debugMode", false);
	}

	public void setDebugMode(boolean debug) {
		putBoolean("debugMode", debug);
	}

	public void setImei(String imei) {
		put("imei", imei);
	}

	public String getLtime() {
		return PrefsHelper.getString("ltime");
	}

	public String getTimeToken() {
		return PrefsHelper.getString("timeToken");
	}

	public String getPkeyTime() {
		// Returns the same stored value as getTimeToken.
		return getTimeToken();
	}
}
