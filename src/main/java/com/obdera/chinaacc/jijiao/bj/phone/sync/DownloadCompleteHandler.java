package com.obdera.chinaacc.jijiao.bj.phone.sync;

import android.content.Context;

import com.obdera.download.down.DownloadIndex;

/**
 * 视频下载完成后的处理：为离线学习保存讲义等资料到视频目录。
 * 讲义的离线保存尚未接入（由下载功能的后续工作完成），目前不保存任何文件。
 */
public class DownloadCompleteHandler {

	public DownloadCompleteHandler(Context context, String cwareUrl, DownloadIndex index, String dir) {
	}
}
