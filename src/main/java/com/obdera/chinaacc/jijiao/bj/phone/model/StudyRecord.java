package com.obdera.chinaacc.jijiao.bj.phone.model;

import java.io.Serializable;

/**
 * 科目及学习进度
 */
public class StudyRecord implements Serializable {

	private static final long serialVersionUID = 1L;

	private String studyId;
	private String studyName;
	private String studyNeed;
	private String userProgress;
	private String userStudy;
	private String endDate;
	private String showOrder;

	public String getStudyId() {
		return studyId;
	}

	public void setStudyId(String studyId) {
		this.studyId = studyId;
	}

	public String getStudyName() {
		return studyName;
	}

	public void setStudyName(String studyName) {
		this.studyName = studyName;
	}

	public String getStudyNeed() {
		return studyNeed;
	}

	public void setStudyNeed(String studyNeed) {
		this.studyNeed = studyNeed;
	}

	public String getUserProgress() {
		return userProgress;
	}

	public void setUserProgress(String userProgress) {
		this.userProgress = userProgress;
	}

	public String getUserStudy() {
		return userStudy;
	}

	public void setUserStudy(String userStudy) {
		this.userStudy = userStudy;
	}

	/** 结束日期 yyyy/MM/dd */
	public String getEnddate() {
		return endDate;
	}

	public void setEnddate(String endDate) {
		this.endDate = endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getShowOder() {
		return showOrder;
	}

	public void setShowOder(String showOrder) {
		this.showOrder = showOrder;
	}

	public void setShowOrder(String showOrder) {
		this.showOrder = showOrder;
	}
}
