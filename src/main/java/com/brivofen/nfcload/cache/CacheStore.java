/*
 * Wraps the cache table for plain key/value use. The constructor opens a writable database through
 * the shared helper, and the methods then delete rows by value, add rows, and read back every
 * value.
 */
package com.brivofen.nfcload.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.brivofen.nfcload.util.LogUtil;

public class CacheStore {
	private CacheDbHelper dbHelper;
	private SQLiteDatabase database = null;
	private Context context;

	public CacheStore(Context context) {
		this.context = context;
		dbHelper = CacheDbHelper.getInstance(this.context);
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}

	}

	/**
	 * The value is bound as a parameter rather than spliced into the SQL; SQL errors are printed
	 * and otherwise ignored.
	 */
	public void deleteByValue(String value) {
		try {
			database.execSQL(
					"DELETE FROM " + CacheDbHelper.TABEL + " WHERE Value=?",
					new String[] { value });
		} catch (SQLiteException e) {
			e.printStackTrace();
		}

	}

	public void save(String key, String value) {
		ContentValues values = new ContentValues();
		try {
			values.put(CacheDbHelper.KEY, key);
			values.put(CacheDbHelper.VALUE, value);
			database.replace(CacheDbHelper.TABEL, null, values);
		} catch (SQLiteException e) {
			e.printStackTrace();
			LogUtil.logMessage("插入数据库失败-->" + key + "  ---   " + value);
		}
	}

	public String[] getAllValues() {
		Cursor cursor = database.rawQuery("SELECT " + CacheDbHelper.VALUE
				+ "  FROM " + CacheDbHelper.TABEL, null);

		int i = 0;
		// The array is sized to the row count before reading, and rows fill it in cursor order; an
		// empty table gives a zero-length array.
		String[] strings = new String[cursor.getCount()];
		while (cursor != null && cursor.moveToNext()) {
			strings[i] = cursor.getString(cursor
					.getColumnIndex(CacheDbHelper.VALUE));
			i++;
		}
		if (cursor != null) {
			cursor.close();
		}
		return strings;
	}
}
