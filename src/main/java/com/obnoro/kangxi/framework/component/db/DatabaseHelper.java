/*
 * Opens the app's SQLite database, with one file for each login id. getInstance caches one helper
 * per file name, so all callers for the same account share it. onCreate builds the six tables the
 * first time a file is opened; each table has an autoincrement _ID and a userId column.
 */
package com.obnoro.kangxi.framework.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地数据库, 每个登录账号一个数据库文件, 未登录时用默认数据库
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "kangxi";

    private static final int DB_VERSION = 1;

    /**
     * Keyed by file name, and guarded by the synchronized getInstance rather than by the map
     * itself.
     */
    private static final Map<String, DatabaseHelper> helpers = new HashMap<String, DatabaseHelper>();

    private DatabaseHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    public static DatabaseHelper getInstance(Context context) {
        return getInstance(context, null);
    }

    public static synchronized DatabaseHelper getInstance(Context context, String loginId) {
        // A null login id gives kangxi.db; login id 42 gives kangxi_42.db.
        String name = loginId == null ? DB_NAME + ".db" : DB_NAME + "_" + loginId + ".db";
        DatabaseHelper helper = helpers.get(name);
        if (helper == null) {
            // The application context is kept so that a cached helper does not hold the activity
            // that first asked for it.
            helper = new DatabaseHelper(context.getApplicationContext(), name);
            helpers.put(name, helper);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 课程动作和语音
        db.execSQL("CREATE TABLE actionAndVoice (_ID INTEGER PRIMARY KEY AUTOINCREMENT, scheduleid INTEGER, userId TEXT, data TEXT)");
        // 动作和语音同步记录
        db.execSQL("CREATE TABLE abcdefg (_ID INTEGER PRIMARY KEY AUTOINCREMENT, scheduleid INTEGER, userId TEXT, data TEXT)");
        // Borg评估
        db.execSQL("CREATE TABLE borgEvaluationReq (_ID INTEGER PRIMARY KEY AUTOINCREMENT, courseId INTEGER, userId TEXT, data TEXT)");
        // 每天的运动记录
        db.execSQL("CREATE TABLE dayMovementLog (_ID INTEGER PRIMARY KEY AUTOINCREMENT, ucourseId INTEGER, scheduleId INTEGER, userId TEXT, practiceDate INTEGER, dayLogForDbBody TEXT)");
        // 每月的运动记录
        db.execSQL("CREATE TABLE monthIndexLog (_ID INTEGER PRIMARY KEY AUTOINCREMENT, userId TEXT, month INTEGER, data TEXT, newdata TEXT)");
        // 练习评估结果
        db.execSQL("CREATE TABLE evaluationResult (_ID INTEGER PRIMARY KEY AUTOINCREMENT, ucourseId INTEGER, scheduleId INTEGER, userId TEXT, isDone INTEGER, isUploaded INTEGER, evaluationReqBody TEXT, coursesType INTEGER)");
    }

    /**
     * Runs only when DB_VERSION rises above a file's stored version. Because it changes nothing,
     * new tables or columns reach only files created after the change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
