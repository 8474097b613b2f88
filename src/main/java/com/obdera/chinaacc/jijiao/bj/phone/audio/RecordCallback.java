/*
 * Listener that VoiceRecorderHelper calls once after each start attempt and after each stop.
 */
package com.obdera.chinaacc.jijiao.bj.phone.audio;

/**
 * 录音状态回调
 */
public interface RecordCallback {

	void onStopped();

	/** 开始录音的结果 */
	void onStartResult(boolean isRecording);
}
