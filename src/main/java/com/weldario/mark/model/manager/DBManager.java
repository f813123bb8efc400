/*
 * Builds a new DAO object on every call, bound to an Android context and a user id, and caches
 * none of them. The static getters take both values from the caller. An instance stores one pair,
 * and its getters pass any non-empty id straight through. A null or empty id falls back to the
 * stored user.
 */
package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.service.database.DataDao;
import com.weldario.mark.service.database.DataTagDao;
import com.weldario.mark.service.database.MarkDao;
import com.weldario.mark.service.database.NoteBookDao;
import com.weldario.mark.service.database.PullDao;
import com.weldario.mark.service.database.SyncDao;
import com.weldario.mark.service.database.TrashDao;

/**
 * Hands out the DAOs of a user's database. The static forms take the context and user id; an
 * instance is made for one user, and its getters take an id where "" (or null) means that user.
 */
public class DBManager {
    private final Context context;
    private final String userId;

    public DBManager(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    /**
     * The fallback applies only to null or "", so any other id is used as given. For example, with
     * new DBManager(ctx, "u1"), getDataDAO("") opens DataDao(ctx, "u1"), while getDataDAO("u2")
     * opens DataDao(ctx, "u2").
     */
    private String user(String id) {
        return id == null || id.equals("") ? userId : id;
    }

    public DataDao getDataDAO(String id) {
        return new DataDao(context, user(id));
    }

    public DataTagDao getDataTagDAO(String id) {
        return new DataTagDao(context, user(id));
    }

    public MarkDao getMarkDataDAO(String id) {
        return new MarkDao(context, user(id));
    }

    public NoteBookDao getNoteBookDAO(String id) {
        return new NoteBookDao(context, user(id));
    }

    /**
     * The sync, pull and trash DAOs have only these static forms; no instance getter with the id
     * fallback exists for them.
     */
    public static SyncDao getSyncDAO(Context context, String userId) {
        return new SyncDao(context, userId);
    }

    public static PullDao getPullDAO(Context context, String userId) {
        return new PullDao(context, userId);
    }

    public static DataDao getDataDAO(Context context, String userId) {
        return new DataDao(context, userId);
    }

    public static DataTagDao getDataTagDAO(Context context, String userId) {
        return new DataTagDao(context, userId);
    }

    public static TrashDao getTrashDataDAO(Context context, String userId) {
        return new TrashDao(context, userId);
    }

    public static MarkDao getMarkDataDAO(Context context, String userId) {
        return new MarkDao(context, userId);
    }

    public static NoteBookDao getNoteBookDAO(Context context, String userId) {
        return new NoteBookDao(context, userId);
    }
}
