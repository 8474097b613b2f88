/*
 * Records microphone audio into an AMR-NB file in the activity's cache folder, and uploads audio
 * or image files as multipart POST requests. startRecording makes a fresh file and a
 * MediaRecorder, and the recorder field being non-null is the recording state that isRecording and
 * stopRecording share. The listener hears the start result and the stop. The static upload methods
 * run on the calling thread and block it for the whole transfer. On an HTTP 200 reply, the reply
 * text goes to the handler as message 1001; every failure is only logged.
 */
package com.obdera.chinaacc.jijiao.bj.phone.audio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 聊天的录音（amr 文件）与语音、图片上传。上传成功时向 handler 发 1001，data 为 {json: 服务器的回复, name: 本地文件}
 */
public class VoiceRecorderHelper {

	private static final String TAG = "VoiceRecorderHelper";
	private final Activity activity;
	private RecordCallback listener;
	private MediaRecorder recorder;
	/**
	 * Holds the file of the last started recording; it stays after stop so getFileName and
	 * getFilePath still work, and the next start replaces it.
	 */
	private File file;

	public VoiceRecorderHelper(Activity activity) {
		this.activity = activity;
	}

	public void setListener(RecordCallback listener) {
		this.listener = listener;
	}

	public boolean isRecording() {
		return recorder != null;
	}

	public void startRecording() {
		// The file is named by the millisecond timestamp, so each start gets a new file unless two
		// starts fall in the same millisecond.
		file = new File(activity.getCacheDir(), System.currentTimeMillis() + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// On any setup failure the recorder is released and nulled, so isRecording reports
			// false and stopRecording returns at once; the file that was set as output is not
			// deleted here.
			Logger.error(TAG, "start failed: " + e);
			recorder.release();
			recorder = null;
		}
		if (listener != null) {
			// The listener gets true only when prepare and start both succeeded.
			listener.onStartResult(recorder != null);
		}
	}

	public void stopRecording() {
		if (recorder == null) {
			return;
		}
		// MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
		// example when stop comes right after start; it is only logged, so release and the
		// listener call still run.
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			Logger.error(TAG, "stop failed: " + e);
		}
		recorder.release();
		recorder = null;
		if (listener != null) {
			listener.onStopped();
		}
	}

	/** 当前录音的文件名 */
	public String getFileName() {
		// Returns an empty string before the first recording has been started.
		return file == null ? "" : file.getName();
	}

	public String getFilePath() {
		return file == null ? "" : file.getAbsolutePath();
	}

	/** 删除录音；name 为文件名或完整路径 */
	public void deleteRecording(String name) {
		// A bare name such as the one getFileName returns is resolved against the cache folder; a
		// full path is used as is, and the result of delete is ignored.
		File f = new File(name);
		if (!f.isAbsolute()) {
			f = new File(activity.getCacheDir(), name);
		}
		f.delete();
	}

	/** 选中图片的本地路径：file 地址直接用，content 地址先复制到缓存目录 */
	public static String getFilePathFromUri(Context context, Uri uri) throws Exception {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Every content URI is copied into this one fixed cache file, so each pick overwrites the
		// previous copy.
		File copy = new File(context.getCacheDir(), "chat_pick.jpg");
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			OutputStream out = new FileOutputStream(copy);
			try {
				copy(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		return copy.getAbsolutePath();
	}

	public static void uploadAudio(String url, Map<String, String> params, String path, Handler handler, String lid) {
		// lid is passed through as the name field of the reply bundle, so the handler can match
		// the reply to its recording.
		upload(url, params, path, "audio/amr", handler, lid);
	}

	public static void uploadImage(String url, Map<String, String> params, String path, Handler handler, String name) {
		upload(url, params, path, "image/jpeg", handler, name);
	}

	/** multipart/form-data：各参数加文件字段 file；在调用线程上执行 */
	private static void upload(String url, Map<String, String> params, String path, String type, Handler handler, String name) {
		// The boundary is made from the current time, so each request gets its own boundary.
		String boundary = "----chat" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			try {
				// Each parameter becomes its own text part, written before the file part.
				for (Map.Entry<String, String> e : params.entrySet()) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
							+ e.getValue() + "\r\n").getBytes("UTF-8"));
				}
				File file = new File(path);
				// The file part is always named file and carries the local file name and the given
				// content type.
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
						+ "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				// The closing delimiter ends with two dashes, which marks the end of the multipart
				// body.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// On any status other than 200 the handler gets no message, so the caller only sees
			// that no reply arrived.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.error(TAG, "upload failed: " + conn.getResponseCode());
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream reply = conn.getInputStream();
			copy(reply, body);
			reply.close();
			Message msg = handler.obtainMessage(1001);
			Bundle data = new Bundle();
			// The reply body is decoded as UTF-8 and sent next to the local name, for example
			// {json: reply text, name: the recording's file name}.
			data.putString("json", body.toString("UTF-8"));
			data.putString("name", name);
			msg.setData(data);
			handler.sendMessage(msg);
		} catch (Exception e) {
			// Any exception, including a missing file or a network error, is logged and swallowed,
			// and the handler is not called.
			Logger.error(TAG, "upload failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
	}
}
