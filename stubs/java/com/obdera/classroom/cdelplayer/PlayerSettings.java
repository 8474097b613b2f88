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
}
