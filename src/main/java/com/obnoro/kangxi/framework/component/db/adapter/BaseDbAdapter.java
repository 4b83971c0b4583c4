/*
 * Thin wrappers over SQLiteDatabase for table adapters. Each call asks getOpenHelper for the
 * database again, writes through the writable handle and queries through the readable one. Results
 * are Android's own, such as the new row id or -1 from insert and the affected row count from
 * update and delete.
 */
package com.obnoro.kangxi.framework.component.db.adapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据表操作的基类, 子类给出要用的数据库(getOpenHelper)
 */
public abstract class BaseDbAdapter {

    protected abstract SQLiteOpenHelper getOpenHelper();

    protected long insert(String table, ContentValues values) {
        return getOpenHelper().getWritableDatabase().insert(table, null, values);
    }

    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getOpenHelper().getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    protected int delete(String table, String whereClause, String[] whereArgs) {
        return getOpenHelper().getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    protected Cursor rawQuery(String sql, String[] selectionArgs) {
        return getOpenHelper().getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * Callers own the cursors that rawQuery returns and close them here; null is accepted.
     */
    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
