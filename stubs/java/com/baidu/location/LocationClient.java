package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client (no positioning service here): once started it
 * reports, from the main looper, the city that setCity gave (a test or the launcher sets it);
 * with none set it reports no location.
 */
public class LocationClient {

	private static String city;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	/** The city the next located position lies in; null for no fix. */
	public static void setCity(String name) {
		city = name;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started && city != null) {
					for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
						l.onReceiveLocation(new BDLocation(city));
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
