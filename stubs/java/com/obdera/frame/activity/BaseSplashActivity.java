package com.obdera.frame.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obdera.frame.data.DataManager;
import com.obdera.frame.database.BaseDatabaseUpgrader;

/**
 * Stand-in for the frame's launcher base: after the BaseActivity hooks (and the older hooks
 * initVariables/initConfig/initViews/initListeners/loadData) it runs the database upgrader, then
 * calls onSplashReady() from the main looper once the screen is up.
 */
public class BaseSplashActivity extends BaseActivity {

	private BaseDatabaseUpgrader databaseUpgrader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariables();
		initConfig();
		initViews();
		initListeners();
		loadData();
		if (databaseUpgrader != null) {
			databaseUpgrader.run();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					onSplashReady();
				}
			}
		});
	}

	protected void setDatabaseUpgrader(BaseDatabaseUpgrader upgrader) {
		databaseUpgrader = upgrader;
	}

	protected void onSplashReady() {
	}

	/** Opens the app database. */
	protected void prepareData() {
		DataManager.getInstance().init(this);
	}

	protected void prepareConfig() {
	}

	protected void prepareServices() {
	}

	protected void initVariables() {
	}

	protected void initConfig() {
	}

	protected void initViews() {
	}

	protected void initListeners() {
	}

	protected void loadData() {
	}
}
