package com.obdera.chinaacc.jijiao.bj.phone.model;

import java.io.Serializable;

/**
 * 课件
 */
public class CwareInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cwId;
	private String cwareId;
	private String cwareName;
	private String cwareUrl;
	private String isOpen;
	private String pointOpenMode;
	private String courseHour;
	private String userStudy;
	private int cwareOrder;
	private String studyID;
	private String studyTime;
	private String lastTime;
	private int totalNum;
	private String downloadNum;
	private String videoId;
	private String videoName;
	private String chapterId;

	public String getCwId() {
		return cwId;
	}

	public void setCwId(String cwId) {
		this.cwId = cwId;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getCwareName() {
		return cwareName;
	}

	public void setCwareName(String cwareName) {
		this.cwareName = cwareName;
	}

	public void setCourseName(String cwareName) {
		this.cwareName = cwareName;
	}

	public String getCwareUrl() {
		return cwareUrl;
	}

	public void setCwareUrl(String cwareUrl) {
		this.cwareUrl = cwareUrl;
	}

	public void setPathUrl(String cwareUrl) {
		this.cwareUrl = cwareUrl;
	}

	public String getIsOpen() {
		return isOpen;
	}

	public String getOpenStatus() {
		return isOpen;
	}

	public void setIsOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	public void setMobileOpen(String isOpen) {
		this.isOpen = isOpen;
	}

	public String getPointOpenMode() {
		return pointOpenMode;
	}

	public void setPointOpenMode(String pointOpenMode) {
		this.pointOpenMode = pointOpenMode;
	}

	public String getCourseHour() {
		return courseHour;
	}

	public void setCourseHour(String courseHour) {
		this.courseHour = courseHour;
	}

	public String getUserStudy() {
		return userStudy;
	}

	public void setUserStudy(String userStudy) {
		this.userStudy = userStudy;
	}

	public int getCwareOrder() {
		return cwareOrder;
	}

	public void setOrder(int cwareOrder) {
		this.cwareOrder = cwareOrder;
	}

	public String getStudyID() {
		return studyID;
	}

	public void setStudyID(String studyID) {
		this.studyID = studyID;
	}

	public String getStudyTime() {
		return studyTime;
	}

	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	/** 已下载的讲数 */
	public String getDownloadNum() {
		return downloadNum;
	}

	public void setDownloadNum(String downloadNum) {
		this.downloadNum = downloadNum;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}
}
