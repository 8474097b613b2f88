/*
 * Carries one past exam attempt as a serializable bean: a time point, an integer type, and the
 * score, correct rate, cost time and exam name, each with a plain getter and setter and no checks.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.model;

import java.io.Serializable;

public class ExamHistory implements Serializable {

	private String timePoint;
	private int type;
	/**
	 * Score, rate and time are kept as text, so any number formatting happens before they are set.
	 */
	private String score;
	private String correctRate;
	private String costTime;
	private String examName;

	public String getTimePoint() {
		return timePoint;
	}

	public void setTimePoint(String timePoint) {
		this.timePoint = timePoint;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScore() {
		return score;
	}

	public void setCorrectRate(String correctRate) {
		this.correctRate = correctRate;
	}

	public String getCorrectRate() {
		return correctRate;
	}

	public void setCostTime(String costTime) {
		this.costTime = costTime;
	}

	public String getCostTime() {
		return costTime;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public String getExamName() {
		return examName;
	}
}
