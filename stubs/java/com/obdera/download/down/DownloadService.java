package com.obdera.download.down;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the download library's service: it runs while downloads are queued; stopping it stops them. */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (DownloadFactory.manager != null) {
			DownloadFactory.manager.stopAll();
		}
		super.onDestroy();
	}
}
