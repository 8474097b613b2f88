/*
 * Plain holder of string fields for one section's study record, with no behaviour of its own.
 */
package com.obdera.classroom.cdelplayer.paper;

/**
 * 讲义一段的学习记录
 */
public class StudyRecord {
	public String cwareId;
	public String studyTime;
	public String divId;
	public String updateTime;
	public String userId;
	public String videoId;
	public String mediaTime;
}
