package com.alvetro.niuwa.logic.db.daometa;

import org.greenrobot.greendao.DaoException;

/**
 * Group entity with a to-one user resolved through userId.
 */
public class GroupInfo {

    private String id;
    private String name;
    private String userId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GroupInfoDao myDao;

    private UserInfo user;
    /**
     * Key the cached user was resolved for, compared with userId by reference.
     */
    private transient String cachedUserId;

    public GroupInfo() {
    }

    public GroupInfo(String id) {
        this.id = id;
    }

    public GroupInfo(String id, String name, String userId) {
        this.id = id;
        this.name = name;
        this.userId = userId;
    }

    /** Binds this entity to a session so that relations and DAO calls work. */
    public void attachSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, so DAO calls and an unresolved user then throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getGroupInfoDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** To-one relationship, resolved on first access. */
    public UserInfo getUser() {
        String __key = this.userId;
        // Reloads when nothing is cached or userId is another String object, even with equal text.
        // A null userId reloads on each call, and a missing user is cached as null.
        if (cachedUserId == null || cachedUserId != __key) {
            __throwIfDetached();
            UserInfoDao targetDao = daoSession.getUserInfoDao();
            UserInfo userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
            	cachedUserId = __key;
            }
        }
        return user;
    }

    public void setUser(UserInfo user) {
        synchronized (this) {
            this.user = user;
            // Takes the key from the user's userId and marks it resolved, so getUser returns this
            // object without a load.
            userId = user == null ? null : user.getUserId();
            cachedUserId = userId;
        }
    }

    /**
     * Entity must attached to an entity context.
     */
    public void update() {
        // Throws DaoException before any DAO call when no session is attached.
        __throwIfDetached();
        myDao.update(this);
    }

    /**
     * Entity must attached to an entity context.
     */
    public void delete() {
        __throwIfDetached();
        myDao.delete(this);
    }

    /**
     * Entity must attached to an entity context.
     */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

}
