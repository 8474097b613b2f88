package com.obdera.download.down;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.chinaacc.jijiao.bj.phone.model.VideoItem;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the download library's manager: one queue for the whole app (every instance works
 * on it), downloaded one video at a time on a worker thread, over HTTP with resume (Range), into
 * the video's save directory. Queuing marks the video as downloading (status 2), pausing as paused
 * (status 4). The listener of the instance made last is told of sizes, progress and the finished
 * file, and is asked before each download and between reads whether to pause (then the queue is
 * emptied). It reports by local broadcast ACTION with extras cmd (5 progress, 8 done, 0 all
 * stopped, -1 error), downloadIndex, downloadSize, size and errorType (11 post-processing, 12
 * timeout, 13 failure, 14 no URL or path, 15 low space). DownloadService runs while it works.
 */
public class DownloadManager {

	public static final String ACTION = "com.obdera.frame.downloadUpdate";
	private static final int MIN_FREE_MB = 50;
	private static final Map<DownloadIndex, VideoItem> queue = new LinkedHashMap<DownloadIndex, VideoItem>();
	private static volatile DownloadTask currentTask;
	private static Context context;
	private static int retries;
	private static DownloadListener listener;
	private static Thread worker;

	/** retries: how often a broken connection is tried again; launcher: the screen a download notice would open. */
	public DownloadManager(Context context, int retries, Class<?> launcher, DownloadListener listener) {
		synchronized (queue) {
			DownloadManager.context = context.getApplicationContext();
			DownloadManager.retries = retries;
			DownloadManager.listener = listener;
		}
		DownloadFactory.manager = this;
	}

	/** The download running now, or null. */
	public static DownloadTask getCurrentTask() {
		return currentTask;
	}

	/** The queued downloads, the running one included. */
	public Set<DownloadIndex> getTasks() {
		synchronized (queue) {
			return new LinkedHashSet<DownloadIndex>(queue.keySet());
		}
	}

	public Set<DownloadIndex> getQueue() {
		return getTasks();
	}

	/** Queues the video (its download index, URL and save path set). */
	public void addTask(VideoItem video) {
		synchronized (queue) {
			queue.put(video.getDownloadIndex(), video);
			video.setDownloadStatus(2);
			if (worker == null) {
				worker = new Thread(new Runnable() {
					@Override
					public void run() {
						work();
					}
				}, "download");
				worker.start();
				context.startService(new Intent(context, DownloadService.class));
			}
		}
	}

	public void add(VideoItem video) {
		addTask(video);
	}

	/** Takes the video out of the queue; a running download stops and keeps what it has. */
	public void pauseTask(VideoItem video) {
		synchronized (queue) {
			if (queue.remove(video.getDownloadIndex()) != null) {
				video.setDownloadStatus(4);
			}
		}
	}

	public void pause(VideoItem video) {
		pauseTask(video);
	}

	/** Stops the video's download and deletes its files. */
	public void deleteTask(VideoItem video) {
		synchronized (queue) {
			queue.remove(new DownloadIndex(video.getCwId(), video.getVideoId()));
		}
		FileUtil.delete(video.getSavePath());
	}

	public void delete(VideoItem video) {
		deleteTask(video);
	}

	/** Empties the queue and tells the screens (cmd 0). */
	public void stopAll() {
		synchronized (queue) {
			queue.clear();
		}
		send(new Intent(ACTION).putExtra("cmd", 0));
	}

	private void work() {
		while (true) {
			VideoItem video;
			DownloadIndex index;
			synchronized (queue) {
				if (queue.isEmpty()) {
					worker = null;
					currentTask = null;
					context.stopService(new Intent(context, DownloadService.class));
					return;
				}
				Map.Entry<DownloadIndex, VideoItem> first = queue.entrySet().iterator().next();
				index = first.getKey();
				video = first.getValue();
				currentTask = new DownloadTask(index);
			}
			if (listener.shouldPause()) {
				stopAll();
				continue;
			}
			download(index, video);
			synchronized (queue) {
				if (queue.get(index) == video) {
					queue.remove(index);
				}
			}
		}
	}

	private static boolean queued(DownloadIndex index) {
		synchronized (queue) {
			return queue.containsKey(index);
		}
	}

	private void download(DownloadIndex index, VideoItem video) {
		String url = video.getDownloadUrl();
		String dir = video.getSavePath();
		if (url == null || url.length() == 0 || dir == null || dir.length() == 0) {
			error(index, 14);
			return;
		}
		new File(dir).mkdirs();
		if (!StorageUtil.hasEnoughSpace(dir, MIN_FREE_MB)) {
			error(index, 15);
			return;
		}
		String name = video.getFileName();
		if (name == null || name.length() == 0) {
			name = Uri.parse(url).getLastPathSegment();
		}
		File file = new File(dir, name);
		for (int attempt = 0;; attempt++) {
			try {
				if (fetch(index, url, file)) {
					finish(index, file);
				}
				return;
			} catch (SocketTimeoutException e) {
				if (attempt >= retries) {
					error(index, 12);
					return;
				}
			} catch (Exception e) {
				if (attempt >= retries) {
					error(index, 13);
					return;
				}
			}
		}
	}

	/** Downloads the rest of the file; false when it was paused or stopped. */
	private boolean fetch(DownloadIndex index, String url, File file) throws Exception {
		long have = file.length();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (have > 0) {
			conn.setRequestProperty("Range", "bytes=" + have + "-");
		}
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
			conn.disconnect();
			throw new java.io.IOException("HTTP " + code);
		}
		boolean append = code == HttpURLConnection.HTTP_PARTIAL;
		long done = append ? have : 0;
		int size = (int) (done + conn.getContentLength());
		listener.onSizeReceived(index, size);
		byte[] buf = new byte[16 * 1024];
		long reported = 0;
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				done += n;
				if (!queued(index)) {
					return false;
				}
				if (listener.shouldPause()) {
					stopAll();
					return false;
				}
				if (done - reported >= size / 100 + 1) {
					reported = done;
					progress(index, (int) done, size);
				}
			}
		} finally {
			conn.disconnect();
		}
		progress(index, (int) done, size);
		return true;
	}

	private void finish(DownloadIndex index, File file) {
		if (listener.onFileDownloaded(file, index)) {
			error(index, 11);
			return;
		}
		listener.onComplete(index);
		send(new Intent(ACTION).putExtra("cmd", 8).putExtra("downloadIndex", index));
	}

	private void progress(DownloadIndex index, int done, int size) {
		listener.onProgress(index, done);
		send(new Intent(ACTION).putExtra("cmd", 5).putExtra("downloadIndex", index).putExtra("downloadSize", done)
				.putExtra("size", size));
	}

	private void error(DownloadIndex index, int type) {
		send(new Intent(ACTION).putExtra("cmd", -1).putExtra("downloadIndex", index).putExtra("errorType",
				Integer.valueOf(type)));
	}

	private void send(Intent intent) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
