/*
 * Holds an exam result summary: total, correct, wrong and undone counts, the earned and full
 * scores, the exam's type and name, the hasCorrectAnswers flag and a message. Values are set field
 * by field and returned unchanged.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.model;

import java.io.Serializable;

public class ExamScore implements Serializable {

	/**
	 * A fixed ID lets serialized instances survive compatible edits to this class.
	 */
	private static final long serialVersionUID = 2333076950651692015L;
	private String correctRate;
	/**
	 * Text here, while ExamProgress keeps its costTime as a long, so a conversion has to happen
	 * between the two.
	 */
	private String costTime;
	private int totalNum;
	private int correctNum;
	private int errorNum;
	private int unDoNum;
	/**
	 * Floats, so fractional points per question can be summed without rounding to whole numbers.
	 */
	private float score;
	private float totalScore;
	private int type;
	private String examName;
	private boolean hasCorrectAnswers;
	private String msg;

	public String getCorrectRate() {
		return correctRate;
	}

	public void setCorrectRate(String correctRate) {
		this.correctRate = correctRate;
	}

	public String getCostTime() {
		return costTime;
	}

	public void setCostTime(String costTime) {
		this.costTime = costTime;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public void setCorrectNum(int correctNum) {
		this.correctNum = correctNum;
	}

	public void setErrorNum(int errorNum) {
		this.errorNum = errorNum;
	}

	public int getUnDoNum() {
		return unDoNum;
	}

	public void setUnDoNum(int unDoNum) {
		this.unDoNum = unDoNum;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public float getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(float totalScore) {
		this.totalScore = totalScore;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public boolean getHasCorrectAnswers() {
		return hasCorrectAnswers;
	}

	public void setHasCorrectAnswers(boolean hasCorrectAnswers) {
		this.hasCorrectAnswers = hasCorrectAnswers;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
