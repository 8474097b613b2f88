package com.obdera.chinaacc.jijiao.bj.phone.model;

import com.obdera.chinaacc.jijiao.bj.phone.util.PrefsHelper;

/**
 * 用户信息，存于 PrefsHelper。uid、areaId、agentId、memberId 与 AppConfig 中的是同一份值。
 */
public class AppPrefs {

	private static void put(String key, String value) {
		PrefsHelper.putString(key, value);
		PrefsHelper.commit();
	}

	private static int getInt(String key) {
		try {
			return Integer.parseInt(PrefsHelper.getString(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static String getUid() {
		return PrefsHelper.getString("uid");
	}

	public static void setUid(String uid) {
		put("uid", uid);
	}

	public static String getAgentId() {
		return PrefsHelper.getString("agentId");
	}

	public static void setAgentId(String agentId) {
		put("agentId", agentId);
	}

	public static String getAreaId() {
		return PrefsHelper.getString("areaId");
	}

	public static void setAreaId(String areaId) {
		put("areaId", areaId);
	}

	public static String getName() {
		return PrefsHelper.getString("name");
	}

	/** 同 getName */
	public static String getUserName() {
		return getName();
	}

	public static void setName(String name) {
		put("name", name);
	}

	/** 由 AppConfig.setMemberId 写入 */
	public static String getMemberId() {
		return PrefsHelper.getString("memberId");
	}

	/** 当前科目 id，未设置时为 "" */
	public static String getSubjectId() {
		return PrefsHelper.getString("subjectId");
	}

	public static void setSubjectId(String subjectId) {
		put("subjectId", subjectId);
	}

	public static int getExamMaxNum() {
		return getInt("examMaxNum");
	}

	public static void setExamMaxNum(int examMaxNum) {
		put("examMaxNum", String.valueOf(examMaxNum));
	}

	public static int getUserExamNum() {
		return getInt("userExamNum");
	}

	public static void setUserExamNum(int userExamNum) {
		put("userExamNum", String.valueOf(userExamNum));
	}
}
