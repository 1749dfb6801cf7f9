/*
 * Creates and versions the SQLite file that holds location records in table lbs_location_info.
 * SQLiteOpenHelper calls onCreate for a new file, which builds the full table, or onUpgrade for an
 * older file, which adds the upCount column. Errors during table creation are logged and
 * swallowed, so opening still returns a database.
 */
package com.melnolix.locationlib.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LbsDatabaseHelper extends SQLiteOpenHelper {
    private static final String LOG_TAG = "DatabaseHelper";
    /**
     * 数据库版本
     */
    private static final int VERSION = 2;
    /**
     * 创建数据库
     *
     * @param ctx 上下文
     */
    public LbsDatabaseHelper(Context ctx) {
        // Version 2 makes SQLiteOpenHelper run onUpgrade on a file created at version 1. A file
        // created at version 2 goes through onCreate instead.
        super(ctx, "Melnolix_Android_LBS_DB.db", null, VERSION);
    }

    /**
     * Logs at error level under the class tag, with the exception's stack trace attached.
     */
    public static void logException(Exception e) {
        Log.e(LOG_TAG, "DatabaseException: ", e);
    }


    private void addUpCountColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE lbs_location_info ADD COLUMN upCount varchar(30);");
    }

    /**
     * 创建位置信息表
     *
     * @param db 数据库
     */
    public void createTable(SQLiteDatabase db) {
        try {
            // locationTime is the primary key, so a second row with the same time fails to insert.
            // In a newly created file every column is TEXT NOT NULL, so each insert must supply
            // all nine values.
            db.execSQL("CREATE TABLE lbs_location_info ("
                + "locationTime TEXT PRIMARY KEY,"//时间
                + "orgKey TEXT  NOT NULL,"
                + "deivceId TEXT NOT NULL,"//设备ID
                + "deivceType TEXT  NOT NULL,"//设备类型
                + "latitude TEXT NOT NULL,"//纬度
                + "longitude TEXT  NOT NULL,"//经度
                + "status TEXT  NOT NULL,"
                + "type TEXT  NOT NULL,"
                + "upCount TEXT  NOT NULL);");//上报次数
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(LOG_TAG, "==创建数据库失败==" + e.toString());
        }
    }

    /**
     * The empty body replaces SQLiteOpenHelper's default, which throws when the file's version is
     * higher than VERSION. An older build therefore opens a newer file unchanged.
     */
    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 降级时不做处理
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The step is chosen by the target version alone. Any move to version 2 adds upCount.
        switch (newVersion) {
            case 2:// 版本2新增upCount列
                addUpCountColumn(db);
                break;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            createTable(db);
        } catch (Exception e) {
        }
    }
}
