/*
 * Holds one mutable static flag that starts locked, plus fixed player settings: encrypt mode
 * always true, paper font size 100 and a white background.
 */
package com.obdera.classroom.cdelplayer;

/**
 * 播放器设置
 */
public class PlayerSettings {

	/**
	 * The flag is static, so it is shared across the process and starts as true each time the
	 * class loads.
	 */
	private static boolean hiddenFeatureLocked = true;

	/** 隐藏功能（关于页连点 logo 6 次开启）在设为 false 前保持锁定 */
	public static void setHiddenFeatureLocked(boolean locked) {
		hiddenFeatureLocked = locked;
	}

	public static boolean isHiddenFeatureLocked() {
		return hiddenFeatureLocked;
	}

	/** 课程文件加密保存，经本地代理（EncodeServer）解密播放 */
	public static boolean isEncryptMode() {
		return true;
	}

	/** 讲义字号（百分比）：40、70、100、130、160 */
	public static int getPaperFontSize() {
		return 100;
	}

	/** 讲义背景色 */
	public static String getBackgroundColor() {
		return "#FFFFFF";
	}
}
