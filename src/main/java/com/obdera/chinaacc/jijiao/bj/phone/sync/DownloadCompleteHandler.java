/*
 * Does all its work inside the constructor, so creating one blocks on two network reads: first the
 * handout, then its time list, both sent with the same signed query. The handout is written into
 * dir through PaperCache before the time list is requested, so a failed second request still
 * leaves the handout saved. Every failure is logged and swallowed, and the constructor returns
 * normally.
 */
package com.obdera.chinaacc.jijiao.bj.phone.sync;

import android.content.Context;

import com.obdera.classroom.cdelplayer.paper.PaperCache;
import com.obdera.classroom.cdelplayer.paper.TimeNode;
import com.obdera.download.down.DownloadIndex;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.constant.Constants;
import com.obdera.frame.crypto.Md5Utils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.HttpUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频下载完成后的处理：在下载线程中取该讲的讲义与时间点（getKcjy.ashx、getTime.ashx，以课件地址区分），
 * 存入视频目录（paper.xml、timelist.xml），供离线播放时显示讲义。取不到时不保存，播放时再在线获取。
 */
public class DownloadCompleteHandler {

    public DownloadCompleteHandler(Context context, String cwareUrl, DownloadIndex index, String dir) {
        // One timestamp signs both requests: Pkey is the MD5 of a fixed key joined with this
        // Ptime.
        String ptime = DateUtil.format(new Date());
        Map<String, String> params = new HashMap<String, String>();
        params.put("Pkey", Md5Utils.md5("SIGN_KEY_PLACEHOLDER" + ptime));
        params.put("Ptime", ptime);
        params.put("id", HttpUtils.normalize(index.getVideoId()));
        params.put("pathurl", cwareUrl);
        // The base address comes from the "classapi" config property.
        String api = ConfigManager.getInstance().getProperties().getProperty("classapi") + "/netwangxiao/api/";
        try (InputStream paperIn = new URL(HttpUtils.buildUrl(api + "getKcjy.ashx", params)).openStream()) {
            String paper = new String(paperIn.readAllBytes(), "UTF-8");
            // An empty reply stops here, with nothing written and no time-list request sent.
            if (HttpUtils.isEmpty(paper)) {
                return;
            }
            PaperCache.savePaper(paper, dir, Constants.FILE_PATH);
            try (InputStream timeIn = new URL(HttpUtils.buildUrl(api + "getTime.ashx", params)).openStream()) {
                List<TimeNode> timelist = PaperCache.readTimeList(timeIn);
                // A null or empty time list is not written.
                if (timelist != null && !timelist.isEmpty()) {
                    PaperCache.saveTimeList(timelist, dir);
                }
            }
        } catch (Exception e) {
            Logger.error("DownloadCompleteHandler", "讲义下载失败：" + e);
        }
    }
}
