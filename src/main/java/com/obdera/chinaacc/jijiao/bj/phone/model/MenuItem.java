package com.obdera.chinaacc.jijiao.bj.phone.model;

/**
 * 底部按钮
 */
public class MenuItem {

	private String name;
	private int drawable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDrawable() {
		return drawable;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}
}
