/*
 * Starts the PlayController activity for one courseware item, preferring a local download over
 * streaming. launchPlayer first asks CourseStatusUtil for a local status, and any value other than
 * -1 is used directly as the player type. Otherwise a connection is needed. On Wi-Fi, or on mobile
 * data with the warning setting off, it uses the configured play mode; in the other cases it only
 * shows a toast.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdera.chinaacc.jijiao.bj.phone.config.AppConfig;
import com.obdera.chinaacc.jijiao.bj.phone.model.CwareInfo;
import com.obdera.chinaacc.jijiao.bj.phone.model.Chapter;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.player.PlayController;
import com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil;
import com.obdera.frame.util.NetUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.Serializable;
import java.util.List;

public class PlayLauncher {

    private Context context;

    public PlayLauncher(Context ctx) {
        context = ctx;
    }

    public void launchPlayer(CwareInfo cware, StudyRecord study,
            List<Chapter> chapters) {
        // 先判断本地是否有缓存

        int cacheStatus = getPlayStatus(cware);
        // Items with a local status start without any network check.
        if (cacheStatus != -1) {
            startPlayer(cacheStatus, cware, study, chapters);
            return;
        }

        if (NetUtil.isConnected(context)) {
            if (NetUtil.isWifi(context)) {
                int type = AppConfig.getInstance().getPlayMode();
                startPlayer(type, cware, study, chapters);
            } else {
                // On mobile data with the warning setting on, playback is refused and the user is
                // told to change the network setting.
                if (AppConfig.getInstance().isWarnOnMobileData()) {
                    ToastUtil.show(context,"修改网络播放设置");
                } else {
                    int type = AppConfig.getInstance().getPlayMode();
                    startPlayer(type, cware, study, chapters);
                }
            }
        } else {
            ToastUtil.show(context, "请连接网络");
        }

    }

    private void startPlayer(int type, CwareInfo cware, StudyRecord study,
            List<Chapter> chapters) {
        Intent intent = new Intent(context, PlayController.class);
        intent.putExtras(buildArguments(type, cware, study, chapters));
        context.startActivity(intent);
    }

    private Bundle buildArguments(int type, CwareInfo cware, StudyRecord study,
            List<Chapter> chapters) {
        Bundle b = new Bundle();
        if (cware != null) {
            b.putString("cwID", cware.getCwId());
            b.putString("cwareID", cware.getCwareId());
            b.putString("cwareUrl", cware.getCwareUrl());
            b.putString("videoChapterID", cware.getChapterId());
            b.putString("videoID", cware.getVideoId());
        }
        b.putInt("type", type);
        // study must not be null, since its ID is always read.
        b.putString("studyID", study.getStudyId());
        b.putBoolean("isFree", false);
        if (chapters != null) {
            // The list's runtime class must implement Serializable, or this cast throws
            // ClassCastException.
            b.putSerializable("videoChapters", (Serializable) chapters);
        }

        return b;
    }

    public int getPlayStatus(CwareInfo cware) {
        // -1表示本地没有可播放的下载
        return CourseStatusUtil.getStatus(cware.getCwId(), cware.getVideoId());
    }
}
