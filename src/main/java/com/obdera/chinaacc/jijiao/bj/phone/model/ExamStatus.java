package com.obdera.chinaacc.jijiao.bj.phone.model;

/**
 * 学习提示（能否考试）
 */
public class ExamStatus {

	private String canExam;
	private String title;
	private String msg;

	public String getCanExam() {
		return canExam;
	}

	public void setCanExam(String canExam) {
		this.canExam = canExam;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
