/*
 * Posts a "downloading" notification for a video from the constructor itself, keeping no state in
 * the object.
 */
package com.obdera.chinaacc.jijiao.bj.phone.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.obdera.chinaacc.jijiao.bj.phone.entity.VideoInfo;

/** DownloadService's notice that a video's download began (one notification per video). */
public class DownloadNotifier {

    public DownloadNotifier(Context context, VideoInfo video, String path) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("正在下载")
                .setContentText(video.getTitle());
        // Android 8 and later need a channel; creating the download channel again with the same id
        // does not add a second one.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("download");
        }
        // The notification id is the path's hash, so a new notice for the same path replaces the
        // old one.
        manager.notify(path.hashCode(), builder.build());
    }
}
