package com.obdera.chinaacc.jijiao.bj.phone.model;

import java.io.Serializable;

/**
 * 机构（地区）
 */
public class Region implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String pid;
	private String title;
	private String code;
	private String isFree;
	private String areaId;
	private String isExam;
	private String isSimulation;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getIsExam() {
		return isExam;
	}

	public void setIsExam(String isExam) {
		this.isExam = isExam;
	}

	public String getIsSimulation() {
		return isSimulation;
	}

	public void setIsSimulation(String isSimulation) {
		this.isSimulation = isSimulation;
	}
}
