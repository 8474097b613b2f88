/*
 * Saves a user's unfinished exam so it can be serialized and restored later: the question list,
 * the current index and the elapsed answer time.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户做题进度
 */
public class ExamProgress implements Serializable {

	/**
	 * A fixed ID keeps earlier serialized progress readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 8777385385608829450L;
	/**
	 * 题列表
	 */
	private List<Question> questions;
	/**
	 * 当前做到第几题
	 */
	private int position;

	/**
	 * 答题用时
	 */
	private long costTime;

	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public long getCostTime() {
		return costTime;
	}

	public void setCostTime(long costTime) {
		this.costTime = costTime;
	}
}
