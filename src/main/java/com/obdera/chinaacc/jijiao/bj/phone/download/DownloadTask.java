package com.obdera.chinaacc.jijiao.bj.phone.download;

import android.os.Handler;
import android.os.Message;

import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * One video of DownloadService: startDownload fetches the URL into dir/fileName on the calling
 * thread (going on from what a file already holds when the server answers 206) and reports each
 * step to the handler as what 5 with cwID, videoId, videoChapterIndex, videoIndex, downloadSize
 * and size; setStopped ends it.
 */
public class DownloadTask {
    private int videoChapterIndex;
    private int videoIndex;
    private String cwareId;
    String videoId;
    private String url;
    private File file;
    private Handler handler;
    private volatile boolean stopped;

    /** threads: the connections the download may use; this task uses one. */
    public DownloadTask(int videoChapterIndex, int videoIndex, String cwareId, String videoId, String url, File dir,
            String fileName, int threads, Handler handler, ModelApplication application) {
        this.videoChapterIndex = videoChapterIndex;
        this.videoIndex = videoIndex;
        this.cwareId = cwareId;
        this.videoId = videoId;
        this.url = url;
        this.file = new File(dir, fileName);
        this.handler = handler;
    }

    public String getCwareId() {
        return cwareId;
    }

    public int getVideoChapterIndex() {
        return videoChapterIndex;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public void startDownload() throws Exception {
        int done = (int) file.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (done > 0) {
            conn.setRequestProperty("Range", "bytes=" + done + "-");
        }
        if (done > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
            done = 0;
        }
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, done > 0)) {
            int size = done + conn.getContentLength();
            byte[] buf = new byte[8192];
            for (int n; !stopped && (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
                done += n;
                report(done, size);
            }
        } finally {
            conn.disconnect();
        }
    }

    private void report(int downloadSize, int size) {
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("cwID", cwareId);
        info.put("videoId", videoId);
        info.put("videoChapterIndex", videoChapterIndex);
        info.put("videoIndex", videoIndex);
        info.put("downloadSize", downloadSize);
        info.put("size", size);
        handler.sendMessage(Message.obtain(handler, 5, info));
    }
}
