/*
 * Answers whether recording is possible by asking ChatWebActivity's static canRecordAudio check,
 * keeping no state of its own.
 */
package com.obdera.chinaacc.jijiao.bj.phone.audio;

import com.obdera.chinaacc.jijiao.bj.phone.ui.ChatWebActivity;

/**
 * 麦克风是否可以录音
 */
public class MicrophoneChecker {

	public static boolean isMicrophoneAvailable() {
		return ChatWebActivity.canRecordAudio();
	}
}
