package com.obdera.frame.database;

import android.content.Context;

/** Stand-in for the frame's database upgrader: run() performs the subclass's upgrade(). */
public abstract class BaseDatabaseUpgrader implements Runnable {

	protected Context context;

	public BaseDatabaseUpgrader(Context context) {
		this.context = context;
	}

	protected abstract void upgrade() throws Exception;

	@Override
	public void run() {
		try {
			upgrade();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
