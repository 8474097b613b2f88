package com.obdera.chinaacc.jijiao.bj.phone.model;

import java.util.ArrayList;

/**
 * 课程（课件分组）
 */
public class ClassInfo {

	private String classId;
	private String className;
	private int classOrder;
	private ArrayList<CwareInfo> cwares;

	public String getClassID() {
		return classId;
	}

	public void setClassID(String classId) {
		this.classId = classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getClassOrder() {
		return classOrder;
	}

	public void setShowOrder(int classOrder) {
		this.classOrder = classOrder;
	}

	public ArrayList<CwareInfo> getCwares() {
		return cwares;
	}

	public void setCwares(ArrayList<CwareInfo> cwares) {
		this.cwares = cwares;
	}

	public void setCwareList(ArrayList<CwareInfo> cwares) {
		this.cwares = cwares;
	}
}
