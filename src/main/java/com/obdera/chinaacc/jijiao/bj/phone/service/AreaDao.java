/*
 * Static helpers that store and read province and region rows in the BASE_PROVINCE and BASE_REGION
 * tables through the shared DBHelper. Each save is an upsert: an update matched on ids, then an
 * insert when no row changed. Loads map cursor columns onto Course and Region objects;
 * loadProvinces runs a region query for each province so that every Course carries its regions.
 * Load methods return null, not an empty list, when nothing matches or the query throws, and they
 * close their cursor in every case.
 */
package com.obdera.chinaacc.jijiao.bj.phone.service;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.jijiao.bj.phone.model.Course;
import com.obdera.chinaacc.jijiao.bj.phone.model.Region;
import com.obdera.frame.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据查询
 * 
 */
public class AreaDao {

	public static void saveProvince(Course pro) {

		String selection = "pid= ?";
		String[] selectionArgs = { pro.getId() };

		// 用ContentValues存放要更改的字段
		ContentValues values = new ContentValues();
		values.put("pid", pro.getId());
		values.put("code", pro.getCode());
		values.put("position", pro.getPosition());
		values.put("title", pro.getTitle());
		values.put("exam", pro.getIsExam());
		values.put("simulation", pro.getIsSimulation());

		// 改变BASE_PROVINCE中某一行的数据
		long i = DBHelper.getInstance().update("BASE_PROVINCE", values, selection,
				selectionArgs);
		// update returns the number of changed rows; 0 means no row has this pid, so a new row is
		// inserted.
		if (i <= 0) {
			DBHelper.getInstance().insert("BASE_PROVINCE", null, values);
		}

	}

	public static List<Course> loadProvinces() {
		String sql = "select * from BASE_PROVINCE order by position asc";

		Cursor cursor = null;
		List<Course> pros = null;
		try {
			cursor = DBHelper.getInstance().rawQuery(sql, null);
			Course pro = null;
			// On an empty table moveToFirst is false, so pros stays null.
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				pros = new ArrayList<Course>();
				do {
					pro = new Course();
					String proId = cursor.getString(cursor
							.getColumnIndex("pid"));
					pro.setId(proId);
					pro.setCode(cursor.getString(cursor.getColumnIndex("code")));
					pro.setPosition(cursor.getString(cursor
							.getColumnIndex("position")));
					pro.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					pro.setIsExam(cursor.getString(cursor.getColumnIndex("exam")));
					pro.setIsSimulation(cursor.getString(cursor
							.getColumnIndex("simulation")));
					// 查询包含的地区
					pro.setRegions(loadRegionsByProvince(proId));

					pros.add(pro);

				} while (cursor.moveToNext());

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success, on an empty result and after a caught exception.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return pros;
	}

	/** 加载某个省份下的地区列表 **/
	public static List<Region> loadRegionsByProvince(String pID) {

		// SQLite matches column names without regard to case, so pId here is the pid column that
		// saveRegion writes.
		String sql = "select * from BASE_REGION where pId=?";
		String[] selections = { pID };
		Cursor cursor = null;
		List<Region> regions = null;
		try {
			cursor = DBHelper.getInstance().rawQuery(sql, selections);
			Region region = null;
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				regions = new ArrayList<Region>();
				do {
					region = new Region();
					region.setId(cursor.getString(cursor.getColumnIndex("rid")));
					region.setCode(cursor.getString(cursor.getColumnIndex("code")));
					region.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					region.setIsExam(cursor.getString(cursor.getColumnIndex("exam")));
					region.setIsSimulation(cursor.getString(cursor
							.getColumnIndex("simulation")));
					region.setIsFree(cursor.getString(cursor.getColumnIndex("isFree")));
					region.setAreaId(cursor.getString(cursor
							.getColumnIndex("areaId")));

					regions.add(region);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return regions;
	}

	public static void saveRegion(Region region) {

		// A region row is keyed by the pid and rid pair, while loadRegion looks up by rid alone
		// and reads only the first matching row.
		String selection = "pid= ? and rid = ?";
		String[] selectionArgs = { region.getPid(), region.getId() };

		// 用ContentValues存放要更改的字段
		ContentValues values = new ContentValues();
		values.put("pid", region.getPid());
		values.put("rid", region.getId());
		values.put("code", region.getCode());
		values.put("title", region.getTitle());
		values.put("isFree", region.getIsFree());
		values.put("areaId", region.getAreaId());
		values.put("exam", region.getIsExam());
		values.put("simulation", region.getIsSimulation());

		// 改变BASE_REGION中某一行的数据
		long i = DBHelper.getInstance().update("BASE_REGION", values, selection,
				selectionArgs);

		if (i <= 0) {
			DBHelper.getInstance().insert("BASE_REGION", null, values);
		}

	}

	public static Region loadRegion(String rID) {

		String sql = "select * from BASE_REGION where rid=?";
		String[] selections = { rID };
		Cursor cursor = null;
		Region region = null;
		try {
			cursor = DBHelper.getInstance().rawQuery(sql, selections);
			
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				region = new Region();
				region.setId(cursor.getString(cursor.getColumnIndex("rid")));
				region.setCode(cursor.getString(cursor.getColumnIndex("code")));
				region.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				region.setIsExam(cursor.getString(cursor.getColumnIndex("exam")));
				region.setIsSimulation(cursor.getString(cursor
						.getColumnIndex("simulation")));
				region.setIsFree(cursor.getString(cursor.getColumnIndex("isFree")));
				region.setAreaId(cursor.getString(cursor
						.getColumnIndex("areaId")));
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return region;
	}
	
	/**
	 * Removes every region row; provinces are left in place.
	 */
	public static void clearRegions() {
		DBHelper.getInstance().execSQL("delete from BASE_REGION");
	}
}
