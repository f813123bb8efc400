package com.weldario.mark.common.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the DAOs: each method of a DAO opens the database, works through database and cursor,
 * and closes both again.
 */
public class BaseDao {
    protected SQLiteOpenHelper baseDbHelper;
    protected SQLiteDatabase database;
    protected Cursor cursor;

    protected void open() {
        // Each DAO has its own helper: opening under one lock keeps two threads from creating a
        // new user's tables at once.
        synchronized (BaseDao.class) {
            database = baseDbHelper.getWritableDatabase();
        }
    }

    protected void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        baseDbHelper.close();
    }
}
