/*
 * Maps GroupInfo entities to the GROUP_INFO table through greenDAO's AbstractDao, keyed by a
 * required text group id. Writes go through bindValues, which fills statement slots 1 to 3 in
 * column order, and reads go through readEntity, which takes the same three columns from a cursor
 * starting at an offset. A second read path builds a LEFT JOIN select against USER_INFO, so
 * findById, queryWithUser and readAllFromCursor return groups with their user already attached.
 * That path, and attachEntity, need the DaoSession given to the two-argument constructor.
 */
package com.alvetro.niuwa.logic.db.daometa;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "GROUP_INFO".
*/
public class GroupInfoDao extends org.greenrobot.greendao.AbstractDao<GroupInfo, String> {

    public static final String TABLENAME = "GROUP_INFO";

    /**
     * Properties of entity GroupInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the bind slots 1 to 3 and the cursor offsets +0 to +2; only
         * groupId is flagged as the primary key.
         */
        public final static org.greenrobot.greendao.Property groupId = new org.greenrobot.greendao.Property(0, String.class, "GROUP_ID", true, "GROUP__ID");
        public final static org.greenrobot.greendao.Property groupTitle = new org.greenrobot.greendao.Property(1, String.class, "GROUP_TITLE", false, "GROUP__TITLE");
        public final static org.greenrobot.greendao.Property groupUserId = new org.greenrobot.greendao.Property(2, String.class, "GROUP_USER_ID", false, "GROUP__USER__ID");
    }

    /**
     * Set only by the two-argument constructor; attachEntity, getSelectSql and loadCurrentWithUser
     * read it, so they need that constructor.
     */
    private DaoSession daoSession;

    /**
     * Built once in findByUserId and then shared; each call works on a per-thread copy of it.
     */
    private org.greenrobot.greendao.query.Query<GroupInfo> userIdQuery;

    public GroupInfoDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }
    
    public GroupInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_INFO\" (" +
                "\"GROUP__ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: groupId
                "\"GROUP__TITLE\" TEXT," + // 1: groupTitle
                "\"GROUP__USER__ID\" TEXT);"); // 2: groupUserId
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, GroupInfo entity) {
        // Statements are reused, so clearing first makes a null title or user id leave its slot
        // unbound (SQL NULL) instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // Bound with no null check because the column is a NOT NULL primary key.
        stmt.bindString(1, entity.getId());
 
        // The entity's name is what is stored in the GROUP__TITLE column, and its user id in
        // GROUP__USER__ID.
        String groupTitle = entity.getName();
        if (groupTitle != null) {
            stmt.bindString(2, groupTitle);
        }
 
        String groupUserId = entity.getUserId();
        if (groupUserId != null) {
            stmt.bindString(3, groupUserId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupInfo entity) {
        // Same binding as the DatabaseStatement overload, for the plain Android statement type.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getId());
 
        String groupTitle = entity.getName();
        if (groupTitle != null) {
            stmt.bindString(2, groupTitle);
        }
 
        String groupUserId = entity.getUserId();
        if (groupUserId != null) {
            stmt.bindString(3, groupUserId);
        }
    }

    @Override
    protected final void attachEntity(GroupInfo entity) {
        super.attachEntity(entity);
        // Links the entity to this DAO's session after the base class has registered it.
        entity.attachSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Offset is nonzero when this table's columns follow other columns in the cursor row.
        return cursor.getString(offset + 0);
    }    

    @Override
    public GroupInfo readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so a SQL NULL becomes a Java null rather than
        // the cursor's default for that column.
        GroupInfo entity = new GroupInfo(
            cursor.getString(offset + 0), // groupId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // groupTitle
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // groupUserId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GroupInfo entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final String updateKeyAfterInsert(GroupInfo entity, long rowId) {
        // The key is the entity's own id, so the SQLite row id is not used.
        return entity.getId();
    }
    
    @Override
    public String getKey(GroupInfo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupInfo entity) {
        // The key is a required column, so this check is rejected with an exception instead of
        // answered.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Queries the groups whose user id matches the given one. */
    public List<GroupInfo> findByUserId(String userId) {
        // Locking on the DAO means threads racing on the first call end up sharing one built
        // query.
        synchronized (this) {
            if (userIdQuery == null) {
                org.greenrobot.greendao.query.QueryBuilder<GroupInfo> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real user id is set on each call
                // below.
                queryBuilder.where(Properties.groupUserId.eq(null));
                userIdQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps setParameter on one thread from changing the parameter another
        // thread is using.
        org.greenrobot.greendao.query.Query<GroupInfo> query = userIdQuery.forCurrentThread();
        query.setParameter(0, userId);
        return query.list();
    }

    private String selectSql;

    /**
     * Builds and caches "SELECT <group columns as T>,<user columns as T0> FROM GROUP_INFO T LEFT
     * JOIN USER_INFO T0 ON T.GROUP__USER__ID=T0.UID "; the trailing space lets callers append a
     * WHERE clause directly, and the LEFT JOIN keeps groups that have no matching user row.
     */
    protected String getSelectSql() {
        if (selectSql == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            org.greenrobot.greendao.internal.SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            org.greenrobot.greendao.internal.SqlUtils.appendColumns(builder, "T0", daoSession.getUserInfoDao().getAllColumns());
            builder.append(" FROM GROUP_INFO T");
            builder.append(" LEFT JOIN USER_INFO T0 ON T.\"GROUP__USER__ID\"=T0.\"UID\"");
            builder.append(' ');
            selectSql = builder.toString();
        }
        return selectSql;
    }

    /** Reads the group at the cursor's position together with its joined user. */
    protected GroupInfo loadCurrentWithUser(Cursor cursor, boolean lock) {
        GroupInfo entity = loadCurrent(cursor, 0, lock);
        // User columns start right after the group's own; with three group columns the user is
        // read from index 3.
        int offset = getAllColumns().length;

        UserInfo user = loadCurrentOther(daoSession.getUserInfoDao(), cursor, offset);
        entity.setUser(user);

        return entity;    
    }

    public GroupInfo findById(Long key) {
        // Throws unless the table has exactly one primary key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectSql());
        builder.append("WHERE ");
        // Appends the equality test on the single key column with a ? placeholder.
        org.greenrobot.greendao.internal.SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

        // The Long is passed as its decimal string, so 42L is compared as "42" against the text
        // id.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null, more than one row throws, and a single row is loaded with the
            // identity-scope lock taken inside the load (lock true).
            if (!cursor.moveToFirst()) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            } else {
                return loadCurrentWithUser(cursor, true);
            }
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of entities. */
    public List<GroupInfo> readAllFromCursor(Cursor cursor) {
        List<GroupInfo> list = new ArrayList<GroupInfo>(cursor.getCount());
        if (cursor.moveToFirst()) {
            // The identity-scope lock is held for the whole loop, which is why each row is loaded
            // with lock false; it is released in finally even if a row fails.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(list.size() + cursor.getCount());
            }
            try {
                do {
                    list.add(loadCurrentWithUser(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * Closes the cursor whether reading succeeds or throws.
     */
    protected List<GroupInfo> readAllAndCloseCursor(Cursor cursor) {
        try {
            return readAllFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<GroupInfo> queryWithUser(String where, String... selectionArg) {
        // The where text is appended to the select verbatim, so it must begin with its own clause
        // keyword and use the T and T0 aliases; selectionArg fills its ? placeholders in order.
        Cursor cursor = db.rawQuery(getSelectSql() + where, selectionArg);
        return readAllAndCloseCursor(cursor);
    }

}
