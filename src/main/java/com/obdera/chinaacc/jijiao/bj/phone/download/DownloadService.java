/*
 * Downloads queued course videos one after another on a background thread and broadcasts progress,
 * completion and failure to the rest of the app. Each start of the service makes sure one loop
 * thread is running. That thread takes the head of the application's download queue, builds a
 * DownloadTask for it, and removes the entry once downloadCurrentVideo returns. Task callbacks
 * arrive as Messages on DownloadHandler, which updates the database and re-broadcasts them under
 * the "downloadUpdate" action. DownloadReceiver lets other components stop a task through a
 * "download" broadcast. The looping flag and lastStartId are read and written under the service's
 * monitor by both onStartCommand and finishLoop, so a new start and the loop's exit are decided
 * one at a time.
 */
package com.obdera.chinaacc.jijiao.bj.phone.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.chinaacc.jijiao.bj.phone.db.DownloadDbHelper;
import com.obdera.chinaacc.jijiao.bj.phone.entity.VideoInfo;
import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadService extends Service implements Runnable {

    private DownloadReceiver downloadReceiver;

    private DownloadHandler downloadHandler;

    /**
     * Overwritten by downloadCurrentVideo for each video it sets up, so it only refers to the
     * video whose task was created last.
     */
    private VideoInfo currentVideo;

    ModelApplication application;

    private Context context;

    /**
     * Per-video directory looked up from the database; it is replaced for every video, and a null
     * lookup means no task is built.
     */
    private String videoFilePath;

    private DownloadDbHelper downloadDbHelper;

    List<DownloadTask> downloadTasks;

    /**
     * Counts progress messages since the last database write of a download size. It is a single
     * counter shared by all tasks, not one per video.
     */
    private int updateCount = 0;

    /**
     * True while a loop thread is running. onStartCommand and finishLoop change it only inside
     * synchronized code, so at most one new thread is started per exit.
     */
    private boolean looping;

    /**
     * Most recent start ID. finishLoop passes it to stopSelf(int), which stops the service only if
     * no later start has arrived.
     */
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        application = (ModelApplication) getApplicationContext();
        context = this;
        downloadReceiver = new DownloadReceiver();
        downloadHandler = new DownloadHandler();
        // A copy-on-write list lets the loop thread, the receiver and the handler iterate and
        // remove tasks at the same time without ConcurrentModificationException.
        downloadTasks = new CopyOnWriteArrayList<DownloadTask>();
        downloadDbHelper = new DownloadDbHelper(context);
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("download");
        // Registered for the plain action "download"; onDestroy unregisters it.
        registerReceiver(downloadReceiver, mfilter);
        IntentFilter networkFilter = new IntentFilter();
        networkFilter
                .addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The network receiver is registered for connectivity changes and unregistered in
        // onDestroy together with the download receiver.
        registerReceiver(networkReceiver, networkFilter);
        // The download loop starts here, and onStartCommand starts another only after this one
        // has ended.
        looping = true;
        new Thread(this).start();
    }


    @Override
    public void onDestroy() {
        // Both receivers registered in onCreate have to be unregistered here, or Android reports
        // them as leaked when the service is destroyed.
        unregisterReceiver(downloadReceiver);
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }


    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is only driven through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Shares the service lock with finishLoop. If the loop has already ended, a new thread is
        // started; otherwise the running loop picks up new queue entries. Example: starts 1 and 2
        // arrive, so lastStartId is 2, and the later stopSelf(2) stops the service only if start 3
        // has not come in meanwhile.
        synchronized (this) {
            lastStartId = startId;
            if (!looping) {
                looping = true;
                new Thread(this).start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only cmd 6 is handled. It flags the first task whose cware ID, chapter index and video index
     * all match the extras. Missing index extras are read as -1, and a missing "cwID" matches no
     * task.
     */
    final class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cmd = intent.getIntExtra("cmd", -1);
            switch (cmd) {
                case 6:
                    String cwareId = intent.getStringExtra("cwID");
                    int videoChapterIndex = intent.getIntExtra(
                            "videoChapterIndex", -1);
                    int videoIndex = intent.getIntExtra("videoIndex", -1);
                    if (null == downloadTasks) {
                        return;
                    }
                    for (DownloadTask task : downloadTasks) {
                        String taskCwareId = task.getCwareId();
                        int taskVideoChapterIndex = task.getVideoChapterIndex();
                        int taskVideoIndex = task.getVideoIndex();
                        if (taskCwareId.equals(cwareId)
                                && taskVideoChapterIndex == videoChapterIndex
                                && taskVideoIndex == videoIndex) {
                            // Only the first match is flagged, because the loop stops here;
                            // duplicate tasks for the same video stay unflagged.
                            task.setStopped(true);
                            break;
                        }
                    }
                    break;
            }
        }
    }


    @Override
    public void run() {
        // While the queue has entries, finishLoop is not called. Once the queue is empty,
        // finishLoop re-checks it under the lock and either ends the loop or returns false so the
        // newly added entries are processed.
        while (application.getDownloadQueue().size() > 0 || !finishLoop()) {
            // The head of the queue is cast to VideoInfo, so the queue must only hold VideoInfo
            // objects.
            VideoInfo currVideoInfo = (VideoInfo) application.getDownloadQueue().get(0);
            // downloadCurrentVideo reads the video through the application rather than a
            // parameter, so this has to be set first.
            application.setCurrentVideo(currVideoInfo);
            downloadCurrentVideo();
            // The entry is removed by identity after downloadCurrentVideo returns, even when no
            // task was created for it.
            application.getDownloadQueue().remove(currVideoInfo);
            if (downloadTasks != null) {
                try {
                    // Drops the first task matching both cware ID and video ID. Removing while
                    // iterating is possible only because the list is copy-on-write.
                    for (DownloadTask dt : downloadTasks) {
                        if (dt.getCwareId().equals(currVideoInfo.getCwareId())
                                && dt.videoId.equals(currVideoInfo.getVideoId())) {
                            downloadTasks.remove(dt);
                            break;
                        }
                    }
                    // Waits one second before taking the next queue entry.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The loop ends only when finishLoop finds the queue empty; a later start begins a new loop.
    }

    /**
     * Returns false if entries were queued since the loop's check. Otherwise it clears looping and
     * calls stopSelf(lastStartId) under the same lock onStartCommand takes, so a start arriving
     * afterwards sees looping false and starts a fresh thread.
     */
    private synchronized boolean finishLoop() {
        if (application.getDownloadQueue().size() > 0) {
            return false;
        }
        looping = false;
        stopSelf(lastStartId);
        return true;
    }


    /**
     * Builds and starts a DownloadTask for the application's current video. It returns without
     * creating a task when there is no current video or the database has no stored path for its
     * cware and video IDs.
     */
    private void downloadCurrentVideo() {
        if (application.getCurrentVideo() == null) {
            return;
        }
        currentVideo = application.getCurrentVideo();
        int videoChapterIndex = currentVideo.getVideoChapterIndex();
        int videoIndex = currentVideo.getVideoIndex();
        String cwareId = currentVideo.getCwareId();
        String videoId = currentVideo.getVideoId();
        String videoUrl = currentVideo.getVideoUrl();
        videoFilePath = downloadDbHelper.getVideoPath(currentVideo.getCwareId(),
                currentVideo.getVideoId());
        if (null == videoFilePath) {
            return;
        }
        FileUtil.createDir(videoFilePath);
        // The notifier and status reporter are constructed for this video, but no reference to
        // them is kept here.
        new DownloadNotifier(context, currentVideo, videoFilePath);
        new DownloadStatusReporter(context, videoId, cwareId, application);
        try {
            // The download target is the file "videofile.mp4" inside videoFilePath, fetched from
            // the URL after HttpUtils.convertUrl. The task reports back through downloadHandler.
            DownloadTask downloadTask = new DownloadTask(videoChapterIndex,
                    videoIndex, cwareId, videoId, HttpUtils.convertUrl(videoUrl),
                    new File(videoFilePath), "videofile.mp4", 3,
                    downloadHandler, application);
            // The task is added before it starts, so the stop receiver and the handler can find it
            // while it runs.
            downloadTasks.add(downloadTask);
            downloadTask.startDownload();
        } catch (Exception e) {
            // On any exception, this builds the same map keys the handler's -1 case reads. A setup
            // failure therefore takes the same path as a download failure: matching tasks are
            // flagged, a broadcast is sent and a toast is shown.
            HashMap<String, Object> handlerInfo = new HashMap<String, Object>();
            handlerInfo.put("cwID", cwareId);
            handlerInfo.put("videoChapterIndex", videoChapterIndex);
            handlerInfo.put("videoIndex", videoIndex);
            handlerInfo.put("videoId", videoId);
            Message msg = new Message();
            msg.obj = handlerInfo;
            msg.what = -1;
            downloadHandler.sendMessage(msg);
            e.printStackTrace();
        }
    }


    /**
     * Created in onCreate on the main thread, so messages from task threads are handled there.
     * Each case expects msg.obj to be a Map with String "cwID" and "videoId" and Integer
     * "videoChapterIndex" and "videoIndex". A missing Integer key throws when it is unboxed.
     */
    private class DownloadHandler extends Handler {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure case. Unlike the receiver, this flags every task with the same cware and
                // video IDs, then broadcasts cmd -1 with the indices and shows a toast.
                case -1:
                    Map<String, Object> errorData = (Map<String, Object>) msg.obj;
                    String errorCwareId = (String) errorData.get("cwID");
                    String errorVideoId = (String) errorData.get("videoId");
                    int errorVideoChapterIndex = (Integer) errorData
                            .get("videoChapterIndex");
                    int errorVideoIndex = (Integer) errorData.get("videoIndex");
                    if (downloadTasks != null) {
                        for (DownloadTask dt : downloadTasks) {
                            if (dt.getCwareId().equals(errorCwareId)
                                    && dt.videoId.equals(errorVideoId)) {
                                dt.setStopped(true);
                            }
                        }
                    }
                    Intent errorIntent = new Intent();
                    errorIntent.setAction("downloadUpdate");
                    errorIntent.putExtra("cmd", -1);
                    errorIntent.putExtra("cwID", errorCwareId);
                    errorIntent.putExtra("videoChapterIndex", errorVideoChapterIndex);
                    errorIntent.putExtra("videoIndex", errorVideoIndex);
                    sendBroadcast(errorIntent);
                    ToastUtil.show(context, "下载失败");
                    break;
                // Finished case. The download is marked finished in the database before cmd 4 is
                // broadcast.
                case 4:
                    Intent finishIntent = new Intent();
                    Map<String, Object> finishData = (Map<String, Object>) msg.obj;
                    String finishCwareId = (String) finishData.get("cwID");
                    int finishVideoChapterIndex = (Integer) finishData
                            .get("videoChapterIndex");
                    int finishVideoIndex = (Integer) finishData.get("videoIndex");
                    String finishVideoId = (String) finishData.get("videoId");
                    downloadDbHelper.markDownloadFinished(finishCwareId, finishVideoId);
                    finishIntent.setAction("downloadUpdate");
                    finishIntent.putExtra("cmd", 4);
                    finishIntent.putExtra("cwID", finishCwareId);
                    finishIntent.putExtra("videoChapterIndex", finishVideoChapterIndex);
                    finishIntent.putExtra("videoIndex", finishVideoIndex);
                    sendBroadcast(finishIntent);
                    break;
                // Progress case. It additionally expects Integer "downloadSize" and "size".
                case 5:
                    Map<String, Object> updateData = (Map<String, Object>) msg.obj;
                    String updateCwareId = (String) updateData.get("cwID");
                    String updateVideoId = (String) updateData.get("videoId");
                    int updateVideoChapterIndex = (Integer) updateData
                            .get("videoChapterIndex");
                    int updateVideoIndex = (Integer) updateData.get("videoIndex");
                    int updateDownloadSize = (Integer) updateData
                            .get("downloadSize");
                    int updateSize = (Integer) updateData.get("size");
                    // A size reached or exceeded is handled exactly like case 4 and skips the
                    // counter below. Example: size 1000 and downloadSize 1000 marks the video
                    // finished and broadcasts cmd 4, not cmd 5.
                    if (updateDownloadSize >= updateSize) {
                        Intent intent1 = new Intent();
                        Map<String, Object> finishData1 = (Map<String, Object>) msg.obj;
                        String finishCwareId1 = (String) finishData1.get("cwID");
                        int finishVideoChapterIndex1 = (Integer) finishData1
                                .get("videoChapterIndex");
                        int finishVideoIndex1 = (Integer) finishData1
                                .get("videoIndex");
                        String finishVideoId1 = (String) finishData1
                                .get("videoId");
                        downloadDbHelper.markDownloadFinished(finishCwareId1, finishVideoId1);
                        intent1.setAction("downloadUpdate");
                        intent1.putExtra("cmd", 4);
                        intent1.putExtra("cwID", finishCwareId1);
                        intent1.putExtra("videoChapterIndex", finishVideoChapterIndex1);
                        intent1.putExtra("videoIndex", finishVideoIndex1);
                        sendBroadcast(intent1);
                        break;
                    }
                    // Throttles database writes. Progress messages 1 to 4 are only broadcast; the
                    // fifth writes downloadSize and resets the counter to 0. Because the counter
                    // is shared, the fifth message may belong to any task.
                    DownloadService.this.updateCount = DownloadService.this.updateCount + 1;
                    if (DownloadService.this.updateCount > 4) {
                        downloadDbHelper.updateDownloadSize(updateCwareId, updateVideoId,
                                updateDownloadSize);
                        DownloadService.this.updateCount = 0;
                    }
                    Intent updateIntent = new Intent();
                    updateIntent.setAction("downloadUpdate");
                    updateIntent.putExtra("cmd", 5);
                    updateIntent.putExtra("cwID", updateCwareId);
                    updateIntent.putExtra("videoChapterIndex", updateVideoChapterIndex);
                    updateIntent.putExtra("videoIndex", updateVideoIndex);
                    updateIntent.putExtra("downloadSize", updateDownloadSize);
                    updateIntent.putExtra("size", updateSize);
                    sendBroadcast(updateIntent);
                    break;
            }
        }
    }

    /**
     * Created with the service instance, before onCreate, and registered there for connectivity
     * changes.
     */
    private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);
}
