/*
 * Creates and versions the local SQLite database behind the house client. onCreate builds the
 * whole schema through createTables, which ends by calling createAppTrackLogTable. onUpgrade
 * reuses that same method, so a database stored at version 1 gains the app_track_log table when it
 * is opened at version 2. Downgrades leave the schema as it is.
 */
package com.solmelor.house.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnolix.android.common.component.log.Logger;

public class HouseDatabaseHelper extends SQLiteOpenHelper {

	public HouseDatabaseHelper(Context context) {
		// Version 2 here is what triggers onUpgrade for databases stored at a lower version; a
		// fresh install runs onCreate alone.
		super(context, "Melnolix_Android_House_DB.db", null, 2);
		Logger.info("DatabaseHelper", "init DatabaseHelper()");
	}

	public static void logException(Exception ex) {
		Logger.error("DatabaseHelper", "DatabaseException: ", ex);
	}

	/**
	 * Shared by createTables and onUpgrade so new and upgraded databases get the same
	 * app_track_log layout; CREATE TABLE without IF NOT EXISTS throws if the table already exists.
	 */
	private void createAppTrackLogTable(SQLiteDatabase db) {
		String upVersionSQL3 = "CREATE TABLE app_track_log("
				+ "userId varchar(20)," + "type varchar(20)," + "positionTime varchar(30),"
				+ "content varchar(500)," + "status varchar(10)" + ");";
		Logger.info("DatabaseHelper", "upVersionSQL3==========================" + "upVersionSQL3");
		db.execSQL(upVersionSQL3);
	}

	/**
	 * Statements run in order and the first failure is caught here, so later tables are not
	 * created and the exception never reaches the catch in onCreate.
	 */
	public void createTables(SQLiteDatabase db) {
		try {
			// LONG is not an SQLite keyword; by SQLite's affinity rules such columns get NUMERIC
			// affinity, and varchar lengths are not enforced.
			String createMessageSessionTableSQL = "CREATE TABLE message_session("
					+ "sessionId LONG PRIMARY KEY," + "userId varchar(50),"
					+ "tilte varchar(50)," + "content varchar(1000)," + "imageName varchar(100),"
					+ "updateTime LONG," + "status varchar(10)," + "pushStatus varchar(10),"
					+ "exTitle varchar(100)," + "beEternal integer,"
					+ "messageNum varchar(20)" + ");";// 消息回话表
			db.execSQL(createMessageSessionTableSQL);
			String createMessageTableSQL = "CREATE TABLE message(" + "messageId LONG PRIMARY KEY,"
					+ "sessionId LONG," + "tilte varchar(50)," + "content varchar(2000),"
					+ "imageName varchar(100)," + "type varchar(10)," + "validTime LONG,"
					+ "createTime LONG ," + "finishTime LONG," + "status varchar(10)" + ");";// 消息表
			db.execSQL(createMessageTableSQL);
			// The ui and user tables declare no primary key, so duplicate rows are accepted.
			String createUITableSQL = "CREATE TABLE ui(" + " line integer,"
					+ "messageId LONG,type varchar(10), name varchar(50), value TEXT,"
					+ "required varchar(5)" + ");";// 用户交互规则表
			db.execSQL(createUITableSQL);
			String createUserTableSQL = "CREATE TABLE user(" + "userId varchar(20),"
					+ "password varchar(20)," + "name varchar(50)," + "type varchar(20),"
					+ "mobile varchar(30) , address varchar(150), location TEXT," + "beOnline integer,"
					+ "email varchar(30)" + ");";// 用户表
			db.execSQL(createUserTableSQL);
			String createMessageRemind = "CREATE TABLE message_remind(" + "userId varchar(20), "
					+ "newsRemind integer, " + "taskRemind integer, " + "beNotDisturb integer,"
					+ "startNotDisturbTime  varchar(10) , " + "endNotDisturbTime varchar(10)" + ");";// 消息提醒表
			db.execSQL(createMessageRemind);
			// 签收操作表/发运操作表
			String createAuthTable = "CREATE TABLE receipt_delivery(" + "userId varchar(20), "
					+ "type varchar(10), " + "companyId varchar(500), "
					+ "orderId varchar(500)," + "customerId  varchar(500), " + "status varchar(20) , "
					+ "boxNo varchar(50), " + "scanTime LONG "
					+ ");";
			db.execSQL(createAuthTable);
			createAppTrackLogTable(db);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.info("DatabaseHelper", "==创建数据库失败==" + e.toString());

		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.info("DatabaseHelper", "DatabaseHelper on Create()");
		try {
			// create table
			createTables(db);
		} catch (Exception e) {
			Logger.error("DatabaseHelper", "Create table : ", e);
		}
	}

	/**
	 * SQLiteOpenHelper's default onDowngrade throws, so this empty override is what lets an older
	 * app open a newer database without failing.
	 */
	@Override
	@SuppressLint("Override")
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Chosen by the target version: reaching version 2 adds only the track-log table, and any
		// other target changes nothing.
		switch (newVersion) {
			case 2:
				createAppTrackLogTable(db);
				break;
			default:

				break;
		}
	}


}
