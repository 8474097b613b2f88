package com.obdera.classroom.cdelplayer;

/** Stand-in for the player library's settings. */
public class PlayerSettings {

	private static boolean hiddenFeatureLocked = true;

	/** The player's hidden features (About: six taps on the logo) stay locked until this is false. */
	public static void setHiddenFeatureLocked(boolean locked) {
		hiddenFeatureLocked = locked;
	}

	public static boolean isHiddenFeatureLocked() {
		return hiddenFeatureLocked;
	}

	/** Lesson files are stored encoded and played through the local proxy (EncodeServer). */
	public static boolean isEncryptMode() {
		return true;
	}

	/** Handout font size in percent: 40, 70, 100, 130 or 160. */
	public static int getPaperFontSize() {
		return 100;
	}

	/** Handout background colour. */
	public static String getBackgroundColor() {
		return "#FFFFFF";
	}
}
