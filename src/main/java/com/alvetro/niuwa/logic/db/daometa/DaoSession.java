/*
 * Gives each session a private copy of every table's DaoConfig with its own identity scope, builds
 * one DAO per table on that copy, and registers each DAO under its entity class. Entities reach
 * each other through this object: attachSession stores it, and relation getters such as
 * BabyPicBookRecord.getDetails or BabyNativeGameSubRecord.getRecord ask it for the target DAO.
 * Because the scopes belong to one session, entities cached in one session are not seen by
 * another, and clearAllScopes empties only this session's caches.
 */
package com.alvetro.niuwa.logic.db.daometa;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding one DAO per entity of this schema.
 * 
 * @see AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config clones; each carries the identity scope that its DAO caches entities in.
     */
    private final DaoConfig userInfoScope;
    private final DaoConfig babyInfoScope;
    private final DaoConfig groupInfoScope;
    private final DaoConfig splashRecordScope;
    private final DaoConfig playRecordScope;
    private final DaoConfig babyPicBookRecordScope;
    private final DaoConfig babyPicBookRecordDetailScope;
    private final DaoConfig babyNativeGameRecordScope;
    private final DaoConfig babyNativeGameDetailScope;
    private final DaoConfig babyNativeGameSubRecordScope;
    private final DaoConfig babyTblTaskRecordScope;
    private final DaoConfig previewRecordScope;

    private final UserInfoDao userInfoDao;
    private final BabyInfoDao babyInfoDao;
    private final GroupInfoDao groupInfoDao;
    private final SplashRecordDao splashRecordDao;
    private final PlayRecordDao playRecordDao;
    private final BabyPicBookRecordDao babyPicBookRecordDao;
    private final BabyPicBookRecordDetailDao babyPicBookRecordDetailDao;
    private final BabyNativeGameRecordDao babyNativeGameRecordDao;
    private final BabyNativeGameDetailDao babyNativeGameDetailDao;
    private final BabyNativeGameSubRecordDao babyNativeGameSubRecordDao;
    private final BabyTblTaskRecordDao babyTblTaskRecordDao;
    private final PreviewRecordDao previewRecordDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the master's shared config free of this session's cache, so two sessions
        // never share cached entities. initIdentityScope then sets up a scope of the requested
        // type on the clone.
        userInfoScope = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoScope.initIdentityScope(type);

        babyInfoScope = daoConfigMap.get(BabyInfoDao.class).clone();
        babyInfoScope.initIdentityScope(type);

        groupInfoScope = daoConfigMap.get(GroupInfoDao.class).clone();
        groupInfoScope.initIdentityScope(type);

        splashRecordScope = daoConfigMap.get(SplashRecordDao.class).clone();
        splashRecordScope.initIdentityScope(type);

        playRecordScope = daoConfigMap.get(PlayRecordDao.class).clone();
        playRecordScope.initIdentityScope(type);

        babyPicBookRecordScope = daoConfigMap.get(BabyPicBookRecordDao.class).clone();
        babyPicBookRecordScope.initIdentityScope(type);

        babyPicBookRecordDetailScope = daoConfigMap.get(BabyPicBookRecordDetailDao.class).clone();
        babyPicBookRecordDetailScope.initIdentityScope(type);

        babyNativeGameRecordScope = daoConfigMap.get(BabyNativeGameRecordDao.class).clone();
        babyNativeGameRecordScope.initIdentityScope(type);

        babyNativeGameDetailScope = daoConfigMap.get(BabyNativeGameDetailDao.class).clone();
        babyNativeGameDetailScope.initIdentityScope(type);

        babyNativeGameSubRecordScope = daoConfigMap.get(BabyNativeGameSubRecordDao.class).clone();
        babyNativeGameSubRecordScope.initIdentityScope(type);

        babyTblTaskRecordScope = daoConfigMap.get(BabyTblTaskRecordDao.class).clone();
        babyTblTaskRecordScope.initIdentityScope(type);

        previewRecordScope = daoConfigMap.get(PreviewRecordDao.class).clone();
        previewRecordScope.initIdentityScope(type);

        // Each DAO is built from its own cloned config, so these lines must follow all the clone
        // steps above. The session itself is passed to every DAO as well.
        userInfoDao = new UserInfoDao(userInfoScope, this);
        babyInfoDao = new BabyInfoDao(babyInfoScope, this);
        groupInfoDao = new GroupInfoDao(groupInfoScope, this);
        splashRecordDao = new SplashRecordDao(splashRecordScope, this);
        playRecordDao = new PlayRecordDao(playRecordScope, this);
        babyPicBookRecordDao = new BabyPicBookRecordDao(babyPicBookRecordScope, this);
        babyPicBookRecordDetailDao = new BabyPicBookRecordDetailDao(babyPicBookRecordDetailScope, this);
        babyNativeGameRecordDao = new BabyNativeGameRecordDao(babyNativeGameRecordScope, this);
        babyNativeGameDetailDao = new BabyNativeGameDetailDao(babyNativeGameDetailScope, this);
        babyNativeGameSubRecordDao = new BabyNativeGameSubRecordDao(babyNativeGameSubRecordScope, this);
        babyTblTaskRecordDao = new BabyTblTaskRecordDao(babyTblTaskRecordScope, this);
        previewRecordDao = new PreviewRecordDao(previewRecordScope, this);

        // registerDao maps an entity class to the DAO that stores it, which the base session uses
        // for generic calls such as insert(entity). The key is the entity class, so BabyUserLink
        // objects go to babyInfoDao and BabyNativeGame objects go to babyNativeGameDetailDao.
        registerDao(UserInfo.class, userInfoDao);
        registerDao(BabyUserLink.class, babyInfoDao);
        registerDao(GroupInfo.class, groupInfoDao);
        registerDao(SplashRecord.class, splashRecordDao);
        registerDao(PlayRecord.class, playRecordDao);
        registerDao(BabyPicBookRecord.class, babyPicBookRecordDao);
        registerDao(BabyPicBookRecordDetail.class, babyPicBookRecordDetailDao);
        registerDao(BabyNativeGameRecord.class, babyNativeGameRecordDao);
        registerDao(BabyNativeGame.class, babyNativeGameDetailDao);
        registerDao(BabyNativeGameSubRecord.class, babyNativeGameSubRecordDao);
        registerDao(BabyTblTaskRecord.class, babyTblTaskRecordDao);
        registerDao(PreviewRecord.class, previewRecordDao);
    }
    
    /**
     * Empties every identity scope of this session, so later loads read rows from the database
     * again instead of returning cached objects. Entity objects that callers already hold are
     * unchanged, and an entity's own cached details list stays until its reset method is called.
     */
    public void clearAllScopes() {
        userInfoScope.clearIdentityScope();
        babyInfoScope.clearIdentityScope();
        groupInfoScope.clearIdentityScope();
        splashRecordScope.clearIdentityScope();
        playRecordScope.clearIdentityScope();
        babyPicBookRecordScope.clearIdentityScope();
        babyPicBookRecordDetailScope.clearIdentityScope();
        babyNativeGameRecordScope.clearIdentityScope();
        babyNativeGameDetailScope.clearIdentityScope();
        babyNativeGameSubRecordScope.clearIdentityScope();
        babyTblTaskRecordScope.clearIdentityScope();
        previewRecordScope.clearIdentityScope();
    }

    /**
     * Each getter returns the single DAO made in the constructor, the same instance on every call.
     * GroupInfo.getUser loads through this one.
     */
    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public BabyInfoDao getBabyInfoDao() {
        return babyInfoDao;
    }

    /**
     * GroupInfo.attachSession takes this DAO for its own update, delete and refresh calls.
     */
    public GroupInfoDao getGroupInfoDao() {
        return groupInfoDao;
    }

    public SplashRecordDao getSplashRecordDao() {
        return splashRecordDao;
    }

    public PlayRecordDao getPlayRecordDao() {
        return playRecordDao;
    }

    /**
     * Used by BabyPicBookRecord.attachSession and by BabyPicBookRecordDetail.getRecord to reach
     * record rows.
     */
    public BabyPicBookRecordDao getBabyPicBookRecordDao() {
        return babyPicBookRecordDao;
    }

    /**
     * BabyPicBookRecord.getDetails queries this DAO by recordId.
     */
    public BabyPicBookRecordDetailDao getBabyPicBookRecordDetailDao() {
        return babyPicBookRecordDetailDao;
    }

    /**
     * Used by BabyNativeGameRecord.attachSession and by BabyNativeGameSubRecord.getRecord.
     */
    public BabyNativeGameRecordDao getBabyNativeGameRecordDao() {
        return babyNativeGameRecordDao;
    }

    /**
     * BabyNativeGameRecord.getDetails queries this DAO by recordId to fill its details list.
     */
    public BabyNativeGameDetailDao getBabyNativeGameDetailDao() {
        return babyNativeGameDetailDao;
    }

    /**
     * BabyNativeGameRecord.getSubRecords queries this DAO by recordId.
     */
    public BabyNativeGameSubRecordDao getBabyNativeGameSubRecordDao() {
        return babyNativeGameSubRecordDao;
    }

    public BabyTblTaskRecordDao getBabyTblTaskRecordDao() {
        return babyTblTaskRecordDao;
    }

    public PreviewRecordDao getPreviewRecordDao() {
        return previewRecordDao;
    }

}
