/*
 * Describes one exam a user can take: its ID, description text, total time, type, title, extra
 * info, attempt counts and availability flags. Every value, including counts and flags, is a
 * String, so callers parse or compare them; setters store whatever they receive, null included.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.model;

import java.io.Serializable;

public class ExamInfo implements Serializable {
	private String examID;
	private String examShuoming;
	private String examTotalTime;
	private String examType;
	private String title;
	private String moreInfo;
	private String isCanExam;
	/**
	 * Declared with a capital letter, as is UserExamNum; the getters and setters still use the
	 * usual camel-case names.
	 */
	private String ExamMaxNum;
	private String UserExamNum;
	private String isContinue;

	public String getExamShuoming() {
		return examShuoming;
	}

	public void setExamShuoming(String examShuoming) {
		this.examShuoming = examShuoming;
	}

	public String getExamID() {
		return examID;
	}

	public void setExamID(String examID) {
		this.examID = examID;
	}

	public String getExamTotalTime() {
		return examTotalTime;
	}

	public void setExamTotalTime(String examTotalTime) {
		this.examTotalTime = examTotalTime;
	}

	public String getMoreInfo() {
		return moreInfo;
	}

	public void setMoreInfo(String moreInfo) {
		this.moreInfo = moreInfo;
	}

	public String getExamType() {
		return examType;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIsCanExam() {
		return isCanExam;
	}

	public void setIsCanExam(String isCanExam) {
		this.isCanExam = isCanExam;
	}

	public String getExamMaxNum() {
		return ExamMaxNum;
	}

	public void setExamMaxNum(String examMaxNum) {
		// The parameter differs from the field only in letter case, so this unqualified assignment
		// reaches the field; renaming the field to examMaxNum would turn it into a
		// self-assignment.
		ExamMaxNum = examMaxNum;
	}

	public String getUserExamNum() {
		return UserExamNum;
	}

	public void setUserExamNum(String userExamNum) {
		UserExamNum = userExamNum;
	}

	public String getIsContinue() {
		return isContinue;
	}

	public void setIsContinue(String isContinue) {
		this.isContinue = isContinue;
	}

}
