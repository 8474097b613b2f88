/*
 * Raw form of a question before QuestionBuilder turns it into a Question, and unlike Question it
 * is not Serializable. Most fields are plain values; optionNum is text that the builder parses as
 * an integer, quesType is the numeric type code, and materialId points to another record whose
 * content is placed before this one's.
 */
package com.obdera.chinaacc.jijiao.bj.phone.exam.model;

import java.util.List;

public class QuestionData {
	private String content;
	private String answer;
	private String questionId;
	private int quesType;
	/**
	 * May be null; QuestionBuilder then substitutes an empty list.
	 */
	private List<Object> options;
	private String analysis;
	/**
	 * Copied unchanged into the Question's score by the builder.
	 */
	private float score;
	private String extra;
	private String chapterName;
	private String difficulty;
	/**
	 * Must hold a whole number, since the builder calls Integer.parseInt on it.
	 */
	private String optionNum;
	private String title;
	private String remark;
	private String sortNo;
	private String explanation;
	/**
	 * Empty or null means a standalone question; otherwise the builder loads the record with this
	 * ID and prefixes its content.
	 */
	private String materialId;
	private String subjectId;
	private String tag;

	public String getSubjectId() {
		return subjectId;
	}

	public String getTitle() {
		return title;
	}

	public String getRemark() {
		return remark;
	}

	public String getSortNo() {
		return sortNo;
	}

	public String getExplanation() {
		return explanation;
	}

	public String getMaterialId() {
		return materialId;
	}

	public void setMaterialId(String materialId) {
		this.materialId = materialId;
	}

	public int getQuesType() {
		return quesType;
	}

	public void setQuesType(int quesType) {
		this.quesType = quesType;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setOptionNum(String optionNum) {
		this.optionNum = optionNum;
	}

	public String getOptionNum() {
		return optionNum;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getExtra() {
		return extra;
	}

	public String getContent() {
		return content;
	}

	public String getAnswer() {
		return answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public String getQuestionId() {
		return questionId;
	}

	public List<Object> getOptions() {
		return options;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
