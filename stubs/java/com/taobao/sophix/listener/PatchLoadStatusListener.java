package com.taobao.sophix.listener;

/** Part of the Sophix stand-in: the patch load report. */
public interface PatchLoadStatusListener {

	void onLoad(int mode, int code, String info, int handlePatchVersion);
}
