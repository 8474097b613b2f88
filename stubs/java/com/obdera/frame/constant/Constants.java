package com.obdera.frame.constant;

/** Stand-in for the frame's constants. */
public class Constants {

	/** The folder name of the app's own files; the player also keys its handout cache with it. */
	public static final String FILE_PATH = "jijiao";
}
