/*
 * Keys for ActivityTool.getView; HistoryDetail is its only constant.
 */
package com.obdera.chinaacc.jijiao.bj.phone.ui.type;

/**
 * 界面视图类型
 */
public enum ViewType {
	HistoryDetail
}
