/*
 * Date helpers for formatting, parsing and counting whole days, plus a check that a study record's
 * stored end date is still in the future.
 */
package com.obdera.chinaacc.jijiao.bj.phone.util;

import android.annotation.SuppressLint;

import com.obdera.chinaacc.jijiao.bj.phone.model.AppPrefs;
import com.obdera.chinaacc.jijiao.bj.phone.model.StudyRecord;
import com.obdera.chinaacc.jijiao.bj.phone.service.CourseDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * 计算两个日期相差的天数
	 * 
	 * @param current
	 *            当前日期
	 * @param compare
	 *            比较日期
	 * @return 两个日期相差的天数
	 */
	public static int daysBetween(Date current, Date compare) {
		// Both dates are cut to local midnight before subtracting, so the result counts calendar
		// days and is positive when compare is later; for example, today at 23:00 against tomorrow
		// at 01:00 gives 1.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(current);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Calendar tempCal = Calendar.getInstance();
		tempCal.setTime(compare);
		tempCal.set(Calendar.HOUR_OF_DAY, 0);
		tempCal.set(Calendar.MINUTE, 0);
		tempCal.set(Calendar.SECOND, 0);
		tempCal.set(Calendar.MILLISECOND, 0);

		return (int) ((tempCal.getTime().getTime() - calendar.getTime()
				.getTime()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * 格式化日期
	 * 
	 * @param date
	 *            日期对象
	 * @param string
	 *            格式字符串
	 * @return 格式化后的字符串
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(Date date, String string) {
		// A null date returns the pattern string itself.
		if (date != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(string);
			String format = simpleDateFormat.format(date);
			return format;
		} else {
			return string;
		}
	}

	/**
	 * 解析日期
	 * 
	 * @param endDate
	 *            日期字符串
	 * @param string
	 *            格式字符串
	 * @return 解析后的日期对象
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date parseDate(String endDate, String string) {
		SimpleDateFormat sdf = new SimpleDateFormat(string);
		Date parseDate = null;
		try {
			// An unparseable string yields the current time instead of null.
			parseDate = sdf.parse(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
			parseDate = new Date();
		}
		return parseDate;
	}

    /**
     * 判断学习类别是否过期
     * @param study 学习类别
     * @return true表示未过期
     */
	public static boolean isStillValid(StudyRecord study) {
		// With no stored end date, the default of 29 keeps the record valid.
		int days = 29;
		String endDate = CourseDao.loadSubjectEndDate(AppPrefs.getUid(),
				study.getStudyId());
		if (!"".equals(endDate)) {
			Date parseDate = parseDate(endDate, "yyyy/MM/dd");
			// An end date of today gives 0 and counts as expired; a parse failure also gives 0,
			// because parseDate then returns now.
			days = daysBetween(new Date(), parseDate);
		}
		return days > 0 ? true : false;
	}

}
