/*
 * Rebuilds download records for the current user from video files already on storage.
 * recoverDownloads gets storage roots from SdCardHelper, or from StorageUtil when that returns
 * none. Under each root it scans two folders: the app's Android/data/<package>/files directory and
 * the configured downloadpath. Each scanned folder is read as <cwID>/<videoID>/, and every such
 * folder holding videofile.mp4 is saved through CourseStatusUtil.saveDownload. Any exception ends
 * the whole scan without a report.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

import android.content.Context;

import com.obdera.chinaacc.jijiao.bj.phone.sync.CourseStatusUtil;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.core.FrameSession;
import com.obdera.frame.log.Logger;
import com.obdera.frame.util.HttpUtils;
import com.obdera.frame.util.SdCardHelper;
import com.obdera.frame.util.StorageUtil;

import java.io.File;

/**
 * 记录的恢复<br>
 * 将本地文件中存在的下载信息重新记录
 * 
 */
public class DownloadRecovery {

    private static final String TAG = "DownloadRecovery";

    /**
     * 从文件中恢复下载记录<br>
     * 这里使用videofile.mp4是否存在来判断是否下载完成
     */
    public static void recoverDownloads(Context context) {
        try {

            // The signed-in uid is stored with every record; without one, nothing is scanned.
            String root = FrameSession.getUid();
            if (HttpUtils.isEmpty(root)) {
                return;
            }

            String rootDirs[] = SdCardHelper.getInstance(context).getStoragePaths();

            if (rootDirs != null && rootDirs.length > 0) {
                // 来自APP安装目录
                recoverFromAppDir(context, rootDirs, root);
                // 来自SDCard
                recoverFromDownloadPath(rootDirs, root);
            } else {
                // Second source of storage roots, used only when SdCardHelper gives none.
                rootDirs = StorageUtil.findStoragePaths();
                if (rootDirs == null || rootDirs.length <= 0) {
                    return;
                }
                // 来自APP安装目录
                recoverFromAppDir(context, rootDirs, root);
                // 来自SDCard
                recoverFromDownloadPath(rootDirs, root);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从SD卡目录中恢复下载记录
     */
    private static void recoverFromDownloadPath(String[] rootDirs, String root) {
        // sdcard 中下载文件夹
        String downpath = ConfigManager.getInstance().getProperties().getProperty("downloadpath");
        // The same relative download folder is looked for under every storage root.
        for (String rootDir : rootDirs) {
            // 目录
            File sddir = new File(rootDir + File.separator + downpath);
            recoverFromDirectory(sddir, root);
        }
    }

    /**
     * 从APP安装目录恢复下载记录
     */
    private static void recoverFromAppDir(Context context, String[] rootDirs,
            String root) {
        for (String rootDir : rootDirs) {
            // appdir中的下载文件夹
            File appdir = new File(rootDir + File.separator + "Android/data/"
                    + context.getPackageName() + "/files/");
            recoverFromDirectory(appdir, root);
        }
    }

    /**
     * 从directory目录中恢复下载记录
     */
    private static void recoverFromDirectory(File directory, String root) {
        // Missing or empty directories are skipped without notice.
        if (!directory.exists()) {
            return;
        }

        File[] appData = directory.listFiles();
        if (appData == null || appData.length == 0) {
            return;
        }

        // Each first-level subfolder name is taken as the cwID; plain files and hidden entries are
        // ignored.
        for (File cw : appData) {
            String mcwID = cw.getName();
            if (!cw.isDirectory() || cw.isHidden()) {
                continue;
            }

            File[] courseData = cw.listFiles();
            for (File course : courseData) {
                if (!course.isDirectory() || course.isHidden()) {
                    continue;
                }
                saveDownload(root, mcwID, course);
            }
        }
    }

    private static void saveDownload(String root, String mcwID, File course) {

        // videoid
        String videoid = course.getName();
        // Only the presence of videofile.mp4 marks a download; videofile.dat is never checked.
        File info = new File(course, "videofile.dat");
        File videofile = new File(course, "videofile.mp4");
        if (videofile.exists()) {

            // 记录路径
            String path = course.getAbsolutePath();

            // The video file's length is passed as both of the last two arguments, together with
            // the folder's absolute path.
            CourseStatusUtil.saveDownload(mcwID, videoid, 0, root,
                    1, path, videofile.length(),
                    videofile.length());

            Logger.info(TAG, "从文件恢复下载记录" + "cwID=" + mcwID + ",videoid="
                    + videoid);
        }
    }

}
