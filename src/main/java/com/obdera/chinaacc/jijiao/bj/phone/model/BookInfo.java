package com.obdera.chinaacc.jijiao.bj.phone.model;

/**
 * 知识点
 */
public class BookInfo {

	private String bookId;
	private String courseId;
	private String typeId;
	private String title;
	private String content;
	private String status;

	public String getBookId() {
		return bookId;
	}

	public String getPointId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
