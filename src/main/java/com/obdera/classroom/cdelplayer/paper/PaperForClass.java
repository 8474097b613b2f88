/*
 * Lecture-note view for one courseware video that loads its paper and time points through a
 * PaperDownloader and receives the results through PaperCallback. LoadPapaer resolves a local
 * cache directory and starts the download. The success callbacks cache network results there, show
 * the escaped paper and store the time nodes in the shared TimeList. Study time is kept in the
 * public studySeconds counter, which is reported per div and reset after each report or div
 * change.
 */
package com.obdera.classroom.cdelplayer.paper;

import android.app.Activity;
import android.widget.Toast;

import com.obdera.analytics.AnalyticsHelper;
import com.obdera.classroom.cdelplayer.PlayerSettings;
import com.obdera.classroom.cwarepackage.download.DownloadPath;
import com.obdera.frame.codec.EscapeUtils;
import com.obdera.frame.log.Logger;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.HttpUtils;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * 课堂讲义
 * 
 */
public class PaperForClass extends BasePaper implements PaperCallback {
	/**
	 * Takes the isSchool flag reported by the downloader on success.
	 */
	protected boolean newPaper = true;
	protected String newUrl = null;
	protected String oldUrl = null;
	protected String oldTimeUrl;
	protected String localDir;
	protected String cwareId, cwareUrl, videoId, paperKey;
	protected boolean school;
	protected PaperDownloader downloader;
	/**
	 * Seconds studied on the current div, increased elsewhere. It is zeroed after each report and
	 * when syncPaper accepts a new div.
	 */
	public int studySeconds = 0;
	protected Properties properties = ConfigManager.getInstance().getProperties();
	/**
	 * One accumulating record per div id, used by recordStudyAction.
	 */
	public Hashtable<String, StudyRecord> studyRecords;

	public PaperForClass(Activity activity, String cwareID, String cwareUrl,
			String videoID) {
		super(activity);
		this.cwareId = cwareID;
		this.cwareUrl = cwareUrl;
		this.videoId = videoID;
		this.studyRecords = new Hashtable<String, StudyRecord>();
		// The downloader gets timeList from the super constructor and this view as its callback
		// target.
		this.downloader = new PaperDownloader(activity, timeList, cwareId,
				cwareUrl, videoId, this);
	}

	public boolean isNewPaper() {
		return newPaper;
	}

	public void setNewPaper(boolean newPaper) {
		this.newPaper = newPaper;
	}

	public String getCwareID() {
		return cwareId;
	}

	public void setCwareID(String cwareID) {
		this.cwareId = cwareID;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public void setCwareUrl(String downloadID) {
		this.cwareUrl = downloadID;
	}

	public String getVideoid() {
		return videoId;
	}

	public void setVideoid(String videoid) {
		this.videoId = videoid;
	}

	public boolean isSchool() {
		return school;
	}

	public void setSchool(boolean school) {
		this.school = school;
		// The setters forward each value to the downloader; assigning the fields directly would
		// not reach it.
		this.downloader.setSchool(this.school);
	}

	public void setNewUrl(String url) {
		this.newUrl = url;
		this.downloader.setNewUrl(newUrl);
	}

	public void setOldUrl(String oldUrl) {
		this.oldUrl = oldUrl;
		this.downloader.setOldUrl(this.oldUrl);
	}

	public void setOldTimeUrl(String oldTimeUrl) {
		this.oldTimeUrl = oldTimeUrl;
		this.downloader.setOldTimeUrl(this.oldTimeUrl);
	}

	public void LoadPapaer(String baseDir, String baseKey, String s_pwdl,
			String showName) {
		// Ignored once a paper is ready. When baseDir is empty, the directory is
		// root/s_pwdl/normalized showName and is created if missing. The downloader still receives
		// the original baseDir.
		if (!ready) {
			this.localDir = baseDir;

			// 未指定目录时使用默认下载目录
			if (HttpUtils.isEmpty(localDir))
				localDir = DownloadPath.getRootPath(activity)
						+ File.separator
						+ s_pwdl
						+ File.separator
						+ HttpUtils.normalize(showName);
			File f = new File(localDir);
			if (!f.exists())
				f.mkdirs();
			this.paperKey = baseKey;
			downloader.loadPaper(baseDir, baseKey, showName);
		}
	}

	@Override
	public void onGetPaperSuccess(String paperstr, boolean isSchool) {
		this.newPaper = isSchool;
		this.ready = true;
		// Only a paper fetched from the network is written to the cache; the directory is created
		// again in case it is gone.
		if (!this.downloader.isPaperFromLocal()) {
			File f = new File(localDir);
			if (!f.exists())
				f.mkdirs();
			PaperCache.savePaper(paperstr, localDir, paperKey);
		}
		// Escaped here because showPaper(String) injects its argument unchanged.
		showPaper(EscapeUtils.escape(paperstr));
		setIBackgroundColor(PlayerSettings.getBackgroundColor());
		PlayerSettings.getPaperFontSize();
	}

	@Override
	public void onGetPaperFail() {
		// Clearing ready makes syncPaper ignore div changes until a later load succeeds.
		ready = false;
		String content = EscapeUtils.escape("加载讲义失败");
		showPaper(content);
		Toast.makeText(activity, "加载讲义失败", Toast.LENGTH_SHORT).show();
		setIBackgroundColor(PlayerSettings.getBackgroundColor());
		PlayerSettings.getPaperFontSize();
	}

	@Override
	public void onTimeListSuccess(List<TimeNode> timelist) {
		// Time points read from the local cache are not written back.
		if (!downloader.isTimeListFromLocal()) {
			PaperCache.saveTimeList(timelist, localDir);
		}
		this.timeList.setLoaded(true);
		this.timeList.setNodes(timelist);
	}

	@Override
	public void onTimeListFail() {
		// On failure the TimeList keeps whatever nodes and loaded flag it already had.
		Toast.makeText(activity, "加载时间点失败", Toast.LENGTH_SHORT).show();
	}

	public StudyRecord getStudyAction(int mediaTime, String userid, String userip) {
		StudyRecord record = null;
		// Returns null unless divId and userid are non-empty and studySeconds is non-zero. It
		// builds a fresh record for this interval only and does not touch studyRecords.
		if (HttpUtils.isNotEmpty(this.divId) && HttpUtils.isNotEmpty(userid)) {
			if (studySeconds != 0) {
				record = new StudyRecord();
				record = new StudyRecord();
				record.cwareId = this.cwareId;
				record.studyTime = "" + this.studySeconds;
				record.divId = this.divId;
				record.updateTime = DateUtil.format(new Date());

				record.userId = userid;
				record.videoId = this.videoId;
				record.mediaTime = "" + mediaTime;
				try {
					// Math.rint rounds halves to even: 90 s gives 1.5, which becomes 2 minutes,
					// and 150 s gives 2.5, which also becomes 2.
					int minute = (int) Math.rint(Integer.valueOf(record.studyTime)
							.intValue() / 60.0);
					AnalyticsHelper.reportStudy(record.userId,
							record.cwareId, record.videoId, record.mediaTime.toString(), "" + minute, userip);
				} catch (Exception e) {
					Logger.error("BasePaper", e.toString());
				}
				// Reset even when reporting threw, so the interval is never counted twice.
				this.studySeconds = 0;
			}
		}
		return record;
	}

	/**
	 * 累计当前视图的学习时长并上报
	 */
	public void recordStudyAction(int mediaTime, String userid, String userip) {
		// Adds studySeconds to the div's stored total, or creates the first record, then reports
		// the total in minutes. For example, stored "120" plus 45 makes 165 s, 2.75, which rounds
		// to 3 minutes. If the stored time fails to parse, the error is logged and only the
		// current seconds are kept.
		if (HttpUtils.isNotEmpty(this.divId) && HttpUtils.isNotEmpty(userid)) {
			StudyRecord record = studyRecords.get(this.divId);
			if (record != null) {
				int secs = this.studySeconds;
				try {
					secs += Integer.parseInt(record.studyTime);
				} catch (Exception e) {
					Logger.error("BasePaper", e.toString());
				}
				record.studyTime = "" + secs;
				record.updateTime = DateUtil.format(new Date());
				record.mediaTime = "" + mediaTime;
			} else {
				record = new StudyRecord();
				record.cwareId = this.cwareId;
				record.studyTime = "" + this.studySeconds;
				record.divId = this.divId;
				record.updateTime = DateUtil.format(new Date());
				record.userId = userid;
				record.videoId = this.videoId;
				record.mediaTime = "" + mediaTime;
				this.studyRecords.put(this.divId, record);
			}
			int minute = (int) Math.rint(Integer.valueOf(record.studyTime).intValue() / 60.0);
			try {
				AnalyticsHelper.reportStudy(record.userId, record.cwareId,
						record.videoId, record.mediaTime.toString(), "" + minute, userip);
			} catch (Exception e) {
				Logger.error("BasePaper", e.toString());
			}
			this.studySeconds = 0;
		}
	}

	@Override
	public void syncPaper(String id) {
		super.syncPaper(id);
		if (ready && HttpUtils.isNotEmpty(id)) {
			this.studySeconds = 0;
		}
	}
}
