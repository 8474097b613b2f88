package com.obdera.chinaacc.jijiao.bj.phone.download;

import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.jijiao.bj.phone.ui.ModelApplication;

/** Tells the screens that DownloadService began a video: "downloadUpdate" with cmd 3, cwID and videoId. */
public class DownloadStatusReporter {

    public DownloadStatusReporter(Context context, String videoId, String cwareId, ModelApplication application) {
        context.sendBroadcast(new Intent("downloadUpdate").putExtra("cmd", 3).putExtra("cwID", cwareId)
                .putExtra("videoId", videoId));
    }
}
