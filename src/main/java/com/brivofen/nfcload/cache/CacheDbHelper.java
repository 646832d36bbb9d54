/*
 * Creates and versions the local SQLite cache: one table, whose name is also the database file
 * name, with an integer id, a date, a key, a value and a level column. A single helper is shared
 * through getInstance, and any version change drops the table and rebuilds it empty.
 */
package com.brivofen.nfcload.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivofen.nfcload.util.LogUtil;

public class CacheDbHelper extends SQLiteOpenHelper {
	public static int version = 1;
	private static CacheDbHelper instance = null;

	/**
	 * Lazily creates one shared helper; later calls return it and ignore their context argument.
	 */
	public static CacheDbHelper getInstance(Context context) {
		if (null == instance) {
			instance = new CacheDbHelper(context);
		}
		return instance;
	}

	public CacheDbHelper(Context context) {
		super(context, TABEL, null, version);
		LogUtil.logMessage("DataBaseTableHelper");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.logMessage("执行创建表");
		StringBuilder builder = new StringBuilder();
		builder.append("create table ");
		builder.append(TABEL + "(");
		builder.append("_id integer,");
		builder.append(TIME + " date,");
		builder.append(KEY + " varchar(800),");
		builder.append(VALUE + " varchar(1024),");
		builder.append("level integer");
		builder.append(");");
		db.execSQL(builder.toString());
	}

	public static final String TABEL = "VALNOVIO_CACHE";
	public static final String TIME = "CreateDate";
	public static final String KEY = "Key";
	public static final String VALUE = "Value";

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABEL);
		onCreate(db);
	}

}
