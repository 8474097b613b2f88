/*
 * Broadcast receiver bound to a DownloadService. When NetUtil reports no network, it sets the
 * stopped flag on each task in the service's downloadTasks, which ends their read loops. A
 * returning connection does not restart them.
 */
package com.obdera.chinaacc.jijiao.bj.phone.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.frame.util.NetUtil;

/** DownloadService's network watch: when the connection is lost, its downloads stop. */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private DownloadService service;

    public NetworkChangeReceiver(DownloadService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The service's task list may be null when nothing is downloading.
        if (!NetUtil.isNetworkAvailable(context) && service.downloadTasks != null) {
            for (DownloadTask task : service.downloadTasks) {
                task.setStopped(true);
            }
        }
    }
}
