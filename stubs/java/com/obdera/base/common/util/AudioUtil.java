package com.obdera.base.common.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/** Stand-in for the base library's audio helper: whether the microphone can start recording now. */
public class AudioUtil {

	public static boolean canRecord() {
		int rate = 8000;
		int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, size);
		try {
			record.startRecording();
			return record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
		} catch (IllegalStateException e) {
			return false;
		} finally {
			record.release();
		}
	}
}
