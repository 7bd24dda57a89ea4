/*
 * Creates the chat database's only DAO, for UserInfoEntity, and registers it with the session.
 */
package com.alvetro.niuwa.rongim.database;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The chat database's session: one DAO, the chat users.
 */
public class DaoSession extends AbstractDaoSession {

    private final UserInfosDao userInfosDao;

    public DaoSession(Database db) {
        super(db);
        DaoConfig config = new DaoConfig(db, UserInfosDao.class);
        // With no identity scope, each query builds fresh entity objects instead of returning
        // cached ones.
        config.initIdentityScope(IdentityScopeType.None);
        userInfosDao = new UserInfosDao(config, this);
        // Registering lets the session's generic entity methods reach this DAO for UserInfoEntity.
        registerDao(UserInfoEntity.class, userInfosDao);
    }

    public UserInfosDao getUserInfosDao() {
        return userInfosDao;
    }
}
