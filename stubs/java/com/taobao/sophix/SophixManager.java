package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

/**
 * Plain stand-in for the Sophix hot-patch SDK (a patch service that is not rebuilt here): there is
 * never a patch, so a query reports "no patch" (code 9) to the listener.
 */
public class SophixManager {

	private static final SophixManager instance = new SophixManager();
	private PatchLoadStatusListener listener;

	public static SophixManager getInstance() {
		return instance;
	}

	public SophixManager setContext(Application application) {
		return this;
	}

	public SophixManager setAppVersion(String version) {
		return this;
	}

	public SophixManager setAesKey(String key) {
		return this;
	}

	public SophixManager setEnableDebug(boolean debug) {
		return this;
	}

	public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
		this.listener = listener;
		return this;
	}

	public void initialize() {
	}

	public void queryAndLoadNewPatch() {
		if (listener != null) {
			listener.onLoad(0, 9, "no patch", 0);
		}
	}
}
