package com.obdera.frame.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdera.frame.activity.BaseApplication;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Stand-in for the frame's database helper: the app's one SQLite database. On first open it runs
 * the statements of assets/schema.sql. It belongs to the running application.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "jijiao.db";
	private static DBHelper instance;
	private final Context context;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	public static synchronized DBHelper getInstance() {
		if (instance == null || instance.context != BaseApplication.appContext) {
			instance = new DBHelper(BaseApplication.appContext);
		}
		return instance;
	}

	/** Closes the database; the next getInstance() opens it again. */
	public static synchronized void release() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try (InputStream in = context.getAssets().open("schema.sql");
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\\s*(\\n|$)")) {
			while (scanner.hasNext()) {
				String sql = scanner.next().replaceAll("(?m)^--.*$", "").trim();
				if (sql.length() > 0) {
					db.execSQL(sql);
				}
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getDatabase() {
		return getWritableDatabase();
	}

	public Cursor rawQuery(String sql, String[] args) {
		return getDatabase().rawQuery(sql, args);
	}

	public void execSQL(String sql) {
		getDatabase().execSQL(sql);
	}

	public void execSQL(String sql, Object[] args) {
		getDatabase().execSQL(sql, args);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return getDatabase().insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String where, String[] whereArgs) {
		return getDatabase().update(table, values, where, whereArgs);
	}

}
