package com.obdera.chinaacc.jijiao.bj.phone.model;

/**
 * 个人信息项
 */
public class InfoEntry {

	private String infoType;
	private String infoDate;

	public String getInfoType() {
		return infoType;
	}

	public String getUserDateType() {
		return infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}

	public void setUserDateType(String infoType) {
		this.infoType = infoType;
	}

	public String getInfoDate() {
		return infoDate;
	}

	public String getUserDate() {
		return infoDate;
	}

	public void setInfoDate(String infoDate) {
		this.infoDate = infoDate;
	}

	public void setUserDate(String infoDate) {
		this.infoDate = infoDate;
	}
}
