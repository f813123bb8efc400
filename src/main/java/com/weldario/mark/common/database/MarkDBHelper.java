package com.weldario.mark.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The per-user database: one file for each user id.
 */
public class MarkDBHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;

    public static final String TB_Pull = "tb_pull";
    public static final String TB_SYNC = "tb_sync";

    public MarkDBHelper(Context context, String userId) {
        super(context, "mark_" + userId + ".db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TB_Pull + " (data_id TEXT, version INTEGER, operate TEXT, folder TEXT,"
                + " error INTEGER DEFAULT 0, email TEXT)");
        db.execSQL("CREATE TABLE " + TB_SYNC + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data_id TEXT,"
                + " operate TEXT, sync_flag TEXT, UNIQUE(data_id, operate))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
