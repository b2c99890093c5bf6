/*
 * Provides the SQLiteOpenHelper for DownloadDatabase at schema version 1. Its onCreate builds the
 * app_download table, which DownloadDatabase reads by column position.
 */
package com.weltevex.adpush;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DownloadDbHelper extends SQLiteOpenHelper {

	final DownloadDatabase owner;

	/**
	 * 功能：构造方法
	 * 
	 * @param ctx
	 *            系统执行任务管理类
	 * @param name
	 *            数据库名称
	 */
	DownloadDbHelper(DownloadDatabase internalDB, Context ctx, String name) {
		// Because the version is fixed at 1, onUpgrade is not called until this number is raised.
		// No CursorFactory is passed.
		super(ctx, name, null, 1);
		owner = internalDB;
	}

	/**
	 * 功能：创建数据库表信息
	 */
	public final void onCreate(SQLiteDatabase db) {
		StringBuilder sqlStr = new StringBuilder(1024);
		// IF NOT EXISTS makes the statement do nothing when the table is already present. SQLite
		// accepts the varchar and int lengths as type names but does not enforce them.
		sqlStr.append("CREATE TABLE IF NOT EXISTS app_download (");
		sqlStr.append("package_name varchar(32) not null default '',");
		sqlStr.append("app_name varchar(32) not null default '',");
		sqlStr.append("icon varchar(32) not null default '',");
		sqlStr.append("url varchar(32) not null default '',");
		sqlStr.append("status int(1) not null default 0,");
		sqlStr.append("completed int (11) not null default 0,");
		sqlStr.append("total int(11) not null default '0',");
		sqlStr.append("isSdcard int(1) not null default 0,");
		sqlStr.append("filepath varchar(128) not null default '')");
		db.execSQL(sqlStr.toString());

	}

	/**
	 * 功能：更新操作
	 * 
	 * @param db
	 *            数据库操作
	 * @param oldVersion
	 *            旧版本
	 * @param newVersion
	 *            新版本
	 */
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
	}

}
