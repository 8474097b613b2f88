package com.obdera.frame.data;

import android.content.Context;

import com.obdera.frame.db.DBHelper;

/** Stand-in for the frame's data manager: opens the app database at start and closes it at exit. */
public class DataManager {

	private static final DataManager instance = new DataManager();

	public static DataManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		DBHelper.getInstance().getDatabase();
	}

	public void close() {
		DBHelper.release();
	}
}
