package com.alvetro.niuwa.rongim;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alvetro.niuwa.rongim.database.DatabaseManager;
import com.alvetro.niuwa.rongim.database.UserInfoEntity;
import com.alvetro.niuwa.rongim.database.UserInfosDao;

import io.rong.imlib.model.UserInfo;

/**
 * The chat's user directory: names and avatars of chat users from the chat database, and the chat's own
 * preferences. Null until {@link #init(Context)}.
 */
public class RongImManager {

    private static RongImManager instance;

    private final Context context;

    private RongImManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new RongImManager(context);
        }
    }

    public static RongImManager getInstance() {
        return instance;
    }

    /** The user with this id; one with the id as name when the user isn't known yet. */
    public UserInfo getUserInfo(String userId) {
        UserInfoEntity entity = DatabaseManager.getInstance(context).getDaoSession().getUserInfosDao()
                .queryBuilder().where(UserInfosDao.Properties.userId.eq(userId)).unique();
        if (entity == null) {
            return new UserInfo(userId, userId, null);
        }
        return new UserInfo(userId, entity.getName(),
                entity.getPortrait() == null ? null : Uri.parse(entity.getPortrait()));
    }

    public SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences("rong_im", Context.MODE_PRIVATE);
    }
}
