package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.service.database.SyncDao;

/**
 * Hands out the DAOs of a user's database.
 */
public class DBManager {

    public static SyncDao getSyncDAO(Context context, String userId) {
        return new SyncDao(context, userId);
    }
}
