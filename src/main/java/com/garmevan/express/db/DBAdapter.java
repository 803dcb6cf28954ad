/*
 * Stores app data in a local SQLite database with two tables: key/value settings and an ordered
 * list of latitude/longitude points forming a path. `open()` must run before any other method,
 * because `db` is only assigned there. The settings methods look a key up by its text.
 * `saveAPPSetting` tries an update first and inserts only when no row matched. The path methods
 * append points, read them back in insertion order as `LatLng` objects, or clear them and reset
 * the row counter.
 */
package com.garmevan.express.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class DBAdapter {
	private static final String DATABASE_NAME = "bondicnexpress";
	/**
	 * Raising this number makes `onUpgrade` drop and recreate both tables, which discards every
	 * stored setting and path point.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String APPSETTING_TABLE = "appsetting";
	private static final String KEY_FIELD = "key";
	private static final String VALUE_FIELD = "value";
	/**
	 * The `key` column has no unique constraint, so one row per key holds only while rows are
	 * added through `saveAPPSetting`; an update always changes every row with that key.
	 */
	private static final String APPSETTINGCREATE_TABLE = "create table appsetting (_id INTEGER primary key autoincrement, key TEXT not null, value TEXT not null);";
	
	
	private static final String LATITUDE = "latitude";
	/**
	 * This column name is used as spelled, and it must match the one in `PATHSCREATE_TABLE`.
	 */
	private static final String LONTITUDE = "lontitude";

	private static final String PATHS_TABLE = "paths";
	/**
	 * `autoincrement` makes SQLite keep this table's last id in `sqlite_sequence`, which
	 * `deletePaths` resets.
	 */
	private static final String PATHSCREATE_TABLE = "create table paths (_id INTEGER primary key autoincrement, latitude REAL not null, lontitude REAL not null);";

	private final Context context;
	private DatabaseHelper dbHelper; 
	/**
	 * This stays null until `open()` succeeds, and every query and update method reads it.
	 */
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(APPSETTINGCREATE_TABLE);
			db.execSQL(PATHSCREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// On an upgrade both tables are dropped and rebuilt empty, and no data is migrated.
			db.execSQL("DROP TABLE IF EXISTS " + APPSETTING_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + PATHS_TABLE);
			onCreate(db);
		}
	}

	public DBAdapter(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(context);
	}

	public boolean open() {
		// On the first call this creates the database file and runs `onCreate`; if the database
		// cannot be opened it throws rather than returning null.
		db = dbHelper.getWritableDatabase();
		return db != null;
	}

	/**
	 * Returns false only when `open()` never assigned a database.
	 */
	public boolean close() {
		if (db == null) {
			return false;
		}
		db.close();
		return true;
	}

	public long insertAPPSetting(String key, String value) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_FIELD, key);
		initialValues.put(VALUE_FIELD, value);
		// Returns the new row id, or -1 if the insert failed.
		return db.insert(APPSETTING_TABLE, null, initialValues);
	}

	public long insertPaths(double latitude, double longitude) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(LATITUDE, latitude);
		initialValues.put(LONTITUDE, longitude);
		return db.insert(PATHS_TABLE, null, initialValues);
	}
	
	//更新单项设置
	public boolean updateAPPSetting(String key, String value) {
		ContentValues args = new ContentValues();
		args.put(VALUE_FIELD, value);
		// True when at least one row had this key; false for an absent key, which lets
		// `saveAPPSetting` fall back to an insert.
		return db.update(APPSETTING_TABLE, args, KEY_FIELD + "=?",
				new String[] { String.valueOf(key) }) > 0;
	}

	// 删除记录
	public boolean deleteAPPSetting(String key) {
		return db.delete(APPSETTING_TABLE, KEY_FIELD + "=?", new String[] { String.valueOf(key) }) > 0;
	}
	
	//清除配置信息
	public void clearAPPSetting() {
		// This removes every setting but keeps the table itself.
		db.execSQL("delete from " + APPSETTING_TABLE + ";");		
		return;
	}
	
	//删除订单路径
	public void deletePaths() {
		db.execSQL("delete from " + PATHS_TABLE + ";");
		// execSQL 只执行一条语句，重置自增序号需单独执行
		db.execSQL("update sqlite_sequence SET seq = 0 where name ='"
				+ PATHS_TABLE + "';");
		return;
	}

	// 保存为单项记录：已有记录被更新时返回 false，新插入成功时返回 true
	public boolean saveAPPSetting(String key, String value) {
		// An update that matches no row returns false, so control falls through to an insert whose
		// row id must be positive to count as success.
		if (updateAPPSetting(key, value)) {			
			return false;
		} else {
			return insertAPPSetting(key, value) > 0;
		}
	}

	// 获取相关信息
	private Cursor getAPPSettingCursor(String key) {
		// This is a distinct query on the value column alone, so several rows with the same key
		// and value come back as one row.
		return db.query(true, APPSETTING_TABLE,
				new String[] { VALUE_FIELD }, KEY_FIELD + "=?",
				new String[] { String.valueOf(key) }, null, null, null, null);

	}

	// 返回配置项
	public String selectAPPSetting(String key, String value) {
		// The `value` argument is the default. For example, `selectAPPSetting("x", "0")` returns
		// "0" when no row has the key "x".
		String result = value;
		Cursor cursor = getAPPSettingCursor(key);
		if (cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		cursor.close();
		return result;
	}

	// 获取路径
	public ArrayList<LatLng> selectPaths() {
		ArrayList<LatLng> paths = new ArrayList<LatLng>();
		// `DISTINCT` on both coordinates means a point stored twice is returned once; rows are
		// ordered by `_id`, which is insertion order.
		Cursor cursor = db.query(true, PATHS_TABLE, new String[] { LATITUDE,
				LONTITUDE }, null, null, null, null, "_id", null);
		// The cursor starts before the first row, so `moveToNext` visits every row, and an empty
		// table yields an empty list.
		while (cursor.moveToNext()) {
			double lat = cursor.getDouble(0);
			double lng = cursor.getDouble(1);
			paths.add(new LatLng(lat, lng));
		}
		cursor.close();
		return paths;
	}

}
