package com.obdera.chinaacc.jijiao.bj.phone;

import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;

import stubserver.StubServer;

/** The app as the tests start it (robolectric.properties): each test meets the stand-in server's shipped data. */
public class TestApplication extends ModelApplication {

	@Override
	public void onCreate() {
		StubServer.reset();
		super.onCreate();
	}
}
