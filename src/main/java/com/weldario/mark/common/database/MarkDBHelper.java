/*
 * Opens a separate SQLite file per user, named "mark_" plus the user id plus ".db", so an id of
 * "42" gives mark_42.db and a null id gives mark_null.db. onCreate builds all seven tables the
 * first time a user's file is created; the table names are public constants so queries can use the
 * same names.
 */
package com.weldario.mark.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The per-user database: one file for each user id.
 */
public class MarkDBHelper extends SQLiteOpenHelper {
    /**
     * onCreate runs only for a new file; a file already at this version is opened as is, so schema
     * changes reach existing files only through onUpgrade when this number rises.
     */
    private static final int DB_VERSION = 1;

    public static final String TB_Pull = "tb_pull";
    public static final String TB_SYNC = "tb_sync";
    public static final String TB_DATA = "tb_data";
    public static final String TB_DATA_TAG = "tb_data_tag";
    public static final String TB_TRASH = "tb_trash";
    public static final String TB_MARK = "tb_mark";
    public static final String TB_NOTEBOOK = "tb_notebook";

    public MarkDBHelper(Context context, String userId) {
        super(context, "mark_" + userId + ".db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TB_Pull + " (data_id TEXT, version INTEGER, operate TEXT, folder TEXT,"
                + " error INTEGER DEFAULT 0, email TEXT)");
        // UNIQUE(data_id, operate) allows one sync row per data item and operation; inserting the
        // same pair again breaks the constraint.
        db.execSQL("CREATE TABLE " + TB_SYNC + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data_id TEXT,"
                + " operate TEXT, sync_flag TEXT, UNIQUE(data_id, operate))");
        db.execSQL("CREATE TABLE " + TB_DATA + " (data_id TEXT PRIMARY KEY, data_category TEXT, notebook_id TEXT,"
                + " title TEXT, content TEXT, create_time INTEGER, update_time INTEGER, is_deleted INTEGER DEFAULT 0,"
                + " mail_path TEXT, tags TEXT, is_locked INTEGER DEFAULT 0)");
        // The UNIQUE pair stores each tag at most once per data item.
        db.execSQL("CREATE TABLE " + TB_DATA_TAG + " (data_id TEXT, tag TEXT, UNIQUE(data_id, tag))");
        db.execSQL("CREATE TABLE " + TB_TRASH + " (data_id TEXT PRIMARY KEY, delete_time INTEGER)");
        db.execSQL("CREATE TABLE " + TB_MARK + " (data_id TEXT PRIMARY KEY, notebook_id TEXT, content TEXT,"
                + " create_time INTEGER, update_time INTEGER)");
        db.execSQL("CREATE TABLE " + TB_NOTEBOOK + " (book_id TEXT PRIMARY KEY, bookname TEXT, is_main INTEGER,"
                + " ntype TEXT, cover_path TEXT, resource_id TEXT, create_time INTEGER, update_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
