package com.obdera.chinaacc.jijiao.bj.phone.model;

import java.util.List;

/**
 * 登录方式
 */
public class SubjectInfo {

	private String subjectId;
	private String subjectName;
	private String subjectCode;
	private String remark;
	private String subjectType;
	private String subjectLevel;
	private String parentId;
	private String sortOrder;
	private List<ProfileField> items;

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	/** 机构 id（agentID） */
	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/** 登录地址 */
	public String getSubjectType() {
		return subjectType;
	}

	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}

	public String getSubjectLevel() {
		return subjectLevel;
	}

	public void setSubjectLevel(String subjectLevel) {
		this.subjectLevel = subjectLevel;
	}

	/** LockScreenSecond */
	public String getParentId() {
		return parentId;
	}

	public String getInteractTime() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public List<ProfileField> getItems() {
		return items;
	}

	public void setItems(List<ProfileField> items) {
		this.items = items;
	}
}
