/*
 * Groups questions under a section name; the setter stores the given list itself, so the caller
 * and this object share one list.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.model;

import java.util.List;

public class QuestionSection {
	private String sectionName;
	private List<Question> questions;

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}
}
