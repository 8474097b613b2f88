package com.obdera.chinaacc.jijiao.bj.phone.model;

import java.util.List;

/**
 * 省份，含其下的机构
 */
public class Course {

	private String id;
	private String position;
	private String title;
	private String code;
	private String isExam;
	private String isSimulation;
	private List<Region> regions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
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

	public List<Region> getRegions() {
		return regions;
	}

	public void setRegions(List<Region> regions) {
		this.regions = regions;
	}
}
