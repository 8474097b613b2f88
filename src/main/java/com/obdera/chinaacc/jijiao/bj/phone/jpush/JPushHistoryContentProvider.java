/*
 * Content provider over one SQLite table of push message records in the shared DBHelper database.
 * Each operation ignores the uri and works on the whole table with the caller's selection.
 * Inserts, deletes and updates that change rows notify observers of URI_JPUSH_HISTORY so lists can
 * reload.
 */
package com.obdera.chinaacc.jijiao.bj.phone.jpush;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obdera.frame.db.DBHelper;

/**
 * 推送消息记录（表 JPUSH_HISTORY：msgId、title、content、extras、time，isRead 为 0 表示未读）。改动时通知 URI_JPUSH_HISTORY 的观察者
 */
public class JPushHistoryContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.obdera.chinaacc.jijiao.bj.phone.jpush.history";
	public static final Uri URI_JPUSH_HISTORY = Uri.parse("content://" + AUTHORITY + "/history");
	private static final String TABLE = "JPUSH_HISTORY";

	@Override
	public boolean onCreate() {
		return true;
	}

	// 应用启动后才能打开数据库，所以在第一次使用时建表
	private SQLiteDatabase db() {
		SQLiteDatabase db = DBHelper.getInstance().getDatabase();
		// CREATE TABLE IF NOT EXISTS runs on every call, so the table exists before any query and
		// later calls change nothing.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgId TEXT, title TEXT,"
				+ " content TEXT, extras TEXT, time TEXT, isRead INTEGER DEFAULT 0)");
		return db;
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(URI_JPUSH_HISTORY, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db().insert(TABLE, null, values);
		notifyChange();
		// SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in -1 while
		// the change notice is still sent.
		return ContentUris.withAppendedId(URI_JPUSH_HISTORY, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db().update(TABLE, values, selection, selectionArgs);
		// Update notifies only when rows changed, while delete notifies even when nothing matched.
		if (count > 0) {
			notifyChange();
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db().delete(TABLE, selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports the same directory type.
		return "vnd.android.cursor.dir/vnd.jpush.history";
	}
}
