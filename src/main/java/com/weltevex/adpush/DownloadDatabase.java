/*
 * Wraps the app_download table that DownloadDbHelper creates. A writable database is opened
 * eagerly in the constructor, and openDatabase opens it again lazily after close. getDownload
 * turns the first row for a package into a Bundle, and deleteDownload removes every row for that
 * package. Both reuse the cached database field.
 */
package com.weltevex.adpush;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

public final class DownloadDatabase {

	private DownloadDbHelper helper;
	private SQLiteDatabase database = null;
	// 数据库版本
	private final int dbVersion = 1;

	/**
	 * 功能：构造方法
	 * 
	 * @param ctx
	 *            系统所执行的内容
	 */
	public DownloadDatabase(Context ctx) {
		helper = new DownloadDbHelper(this, ctx, "app_downloaddb.db");
		try {
			// A failure to open is swallowed and leaves database null, so openDatabase tries again
			// on the next call.
			database = helper.getWritableDatabase();
		} catch (Exception e) {
		}
	}

	/**
	 * 功能：结束，关闭数据库
	 */
	@Override
	protected final void finalize() throws Throwable {
		if (database != null) {
			database.close();
			database = null;
		}
		super.finalize();
	}

	/**
	 * 功能：删除下载记录
	 * 
	 * @param packageName
	 *            包名名称
	 */
	public final void deleteDownload(String packageName) {
		database = openDatabase();
		database.execSQL("delete from app_download where package_name=?",
				new Object[] { packageName });
	}

	/**
	 * 功能：查询下载记录，返回数据信息
	 * 
	 * @param packageName
	 *            包名名称
	 * @return Bundle 包名信息
	 */
	public final Bundle getDownload(String packageName) {
		Bundle bundle = null;
		database = openDatabase();
		Cursor cursor = database.rawQuery("select * from app_download where package_name = ?",
				new String[] { packageName });
		if (cursor.moveToNext()) {
			bundle = new Bundle();
			// These column indexes follow the column order of the CREATE TABLE in
			// DownloadDbHelper. Inserting or reordering columns there shifts every index here.
			bundle.putString("package_name", cursor.getString(0));
			bundle.putString("app_name", cursor.getString(1));
			bundle.putString("icon", cursor.getString(2));
			bundle.putString("url", cursor.getString(3));
			bundle.putInt("status", cursor.getInt(4));
			bundle.putInt("completed", cursor.getInt(5));
			bundle.putInt("total", cursor.getInt(6));
			bundle.putInt("isSdcard", cursor.getInt(7));
			bundle.putString("filepath", cursor.getString(8));
		}
		cursor.close();
		return bundle;
	}

	/**
	 * 功能：获取数据库，未打开时重新打开
	 * 
	 * @return SQLiteDatabase 数据库信息
	 */
	private SQLiteDatabase openDatabase() {
		if (database == null)
			try {
				database = helper.getWritableDatabase();
			} catch (Exception e) {
			}
		// Returns null when the second attempt to open also fails.
		return database;

	}

	/**
	 * 功能：关闭数据库
	 */
	public final void close() {
		if (database != null) {
			database.close();
			// Setting the field to null lets openDatabase reopen the database on a later call.
			database = null;
		}
	}
}
