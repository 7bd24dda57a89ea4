package com.alvetro.niuwa.logic.db;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.db.daometa.BabyInfoDao;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGame;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGameDetailDao;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGameRecord;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGameRecordDao;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGameSubRecord;
import com.alvetro.niuwa.logic.db.daometa.BabyNativeGameSubRecordDao;
import com.alvetro.niuwa.logic.db.daometa.BabyPicBookRecord;
import com.alvetro.niuwa.logic.db.daometa.BabyPicBookRecordDao;
import com.alvetro.niuwa.logic.db.daometa.BabyPicBookRecordDetail;
import com.alvetro.niuwa.logic.db.daometa.BabyPicBookRecordDetailDao;
import com.alvetro.niuwa.logic.db.daometa.BabyTblTaskRecord;
import com.alvetro.niuwa.logic.db.daometa.BabyTblTaskRecordDao;
import com.alvetro.niuwa.logic.db.daometa.BabyUserLink;
import com.alvetro.niuwa.logic.db.daometa.DaoMaster;
import com.alvetro.niuwa.logic.db.daometa.DaoSession;
import com.alvetro.niuwa.logic.db.daometa.GroupInfo;
import com.alvetro.niuwa.logic.db.daometa.GroupInfoDao;
import com.alvetro.niuwa.logic.db.daometa.PlayRecord;
import com.alvetro.niuwa.logic.db.daometa.PlayRecordDao;
import com.alvetro.niuwa.logic.db.daometa.PreviewRecord;
import com.alvetro.niuwa.logic.db.daometa.PreviewRecordDao;
import com.alvetro.niuwa.logic.db.daometa.SplashRecord;
import com.alvetro.niuwa.logic.db.daometa.SplashRecordDao;
import com.alvetro.niuwa.logic.db.daometa.UserInfo;
import com.alvetro.niuwa.logic.db.daometa.UserInfoDao;
import com.alvetro.niuwa.logic.network.json.GroupInfoTemplate;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The single instance is created when the class is first loaded, so the constructor opens the
 * "niuwa_user" database at that moment. MyApplication.getContext() must already return a usable
 * context by then. Most public methods check their DAO field first and do nothing, or return null,
 * when that field is unset.
 */
public class DatabaseManager {

    private static DatabaseManager instance = new DatabaseManager();

    private DaoMaster.OpenHelper openHelper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private UserInfoDao userInfoDao;
    private BabyInfoDao babyInfoDao;
    private GroupInfoDao groupInfoDao;
    private SplashRecordDao splashRecordDao;
    private PlayRecordDao playRecordDao;
    private BabyPicBookRecordDao picBookRecordDao;
    private BabyPicBookRecordDetailDao picBookRecordDetailDao;
    private BabyNativeGameRecordDao nativeGameRecordDao;
    private BabyNativeGameDetailDao nativeGameDetailDao;
    private BabyTblTaskRecordDao taskRecordDao;
    private BabyNativeGameSubRecordDao nativeGameSubRecordDao;
    private PreviewRecordDao previewRecordDao;

    private DatabaseManager() {
        initDaos();
    }

    /**
     * close() leaves instance and every DAO field set, so after a close this still returns the
     * same object with the same session.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    private void initDaos() {
        // Each step needs the one before it: helper, writable database, master, session, then the
        // DAOs, which all come from this one session. getWritableDatabase() runs on the calling
        // thread.
        openHelper = new NiuwaDatabaseHelper(MyApplication.getContext(), "niuwa_user", null);
        daoMaster = new DaoMaster(openHelper.getWritableDatabase());
        daoSession = daoMaster.newSession();

        userInfoDao = daoSession.getUserInfoDao();
        babyInfoDao = daoSession.getBabyInfoDao();
        groupInfoDao = daoSession.getGroupInfoDao();
        splashRecordDao = daoSession.getSplashRecordDao();
        playRecordDao = daoSession.getPlayRecordDao();
        picBookRecordDao = daoSession.getBabyPicBookRecordDao();
        picBookRecordDetailDao = daoSession.getBabyPicBookRecordDetailDao();
        nativeGameRecordDao = daoSession.getBabyNativeGameRecordDao();
        nativeGameDetailDao = daoSession.getBabyNativeGameDetailDao();
        taskRecordDao = daoSession.getBabyTblTaskRecordDao();
        nativeGameSubRecordDao = daoSession.getBabyNativeGameSubRecordDao();
        previewRecordDao = daoSession.getPreviewRecordDao();
    }


    /**
     * Destroy
     */
    public void close() {
        // Failures on close go to CrashReporter and are not rethrown, so callers never see them.
        if (openHelper != null) {
            try {
                openHelper.close();
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Save userinfo
     *
     * @param info
     */
    public void saveUserInfo(UserInfoTemplate info) {
        // Unlike the unset-DAO cases, a missing payload throws here, so the caller learns of it.
        if (info == null || info.data == null) {
            throw new IllegalArgumentException("User info is null.");
        }
        String tags = StringUtils.join(info.data.tag);
        // The arguments are positional and several share a type, so their order must match the
        // UserInfo constructor exactly; a swap still compiles but stores values in the wrong
        // columns. A missing forum block gives zero counts and done=false. A missing membership
        // gives an empty status and empty duets.
        UserInfo user = new UserInfo(
                info.data._id,
                info.data.nick,
                info.data.access_token,
                info.data.tok,
                info.data.ava,
                info.data.typ,
                info.data.tts,
                info.data.u,
                info.data.isNew,
                info.data.userInfoSegP,
                info.data.userInfoSegType,
                info.data.city,
                info.data.desc,
                info.data.bg,
                tags,
                info.data.grptask,
                info.data.guaid,
                info.data.mobile,
                info.data.forum == null ? 0 : info.data.forum.thread,
                info.data.forum == null ? 0 : info.data.forum.reply,
                info.data.forum == null ? 0 : info.data.forum.sel,
                info.data.forum == null ? 0 : info.data.forum.fav,
                info.data.forum != null && info.data.forum.done,
                info.data.cts,
                info.data.last_login_time,
                info.data.getOnLine(),
                info.data.membership == null ? "" : info.data.membership.status,
                info.data.membership == null ? "" : info.data.membership.duets);
        if (userInfoDao != null) {
            userInfoDao.deleteAll();
            userInfoDao.insertInTx(new UserInfo[]{user});
        }
        // Each baby row carries the owning user's _id as its last value. The tables are written
        // one after another, so an exception while building this list or the group list leaves the
        // earlier writes in place.
        List<BabyUserLink> links = new ArrayList<>();
        for (UserInfoTemplate.BabyInfoData baby : info.data.getB()) {
            BabyUserLink link = new BabyUserLink(baby._id, baby.nick, baby.bd, baby.prt, baby.ava, baby.gender, info.data._id);
            links.add(link);
        }
        if (babyInfoDao != null) {
            babyInfoDao.deleteAll();
            babyInfoDao.insertInTx(links);
        }
        List<GroupInfo> groupinfos = new ArrayList<>();
        // info.data.groups must be non-null; an empty list gives an empty groupinfos.
        for (GroupInfoTemplate.GroupData group : info.data.groups) {
            GroupInfo groupInfo = new GroupInfo(group._id, group.title, info.data._id);
            groupinfos.add(groupInfo);
        }
        if (groupInfoDao != null) {
            groupInfoDao.deleteAll();
            groupInfoDao.insertInTx(groupinfos);
        }
    }

    /**
     * Save a group info linked to the given user
     *
     * @param info
     */
    public void saveGroupInfo(GroupInfoTemplate info, String userid) {
        // info and info.data must be non-null because they are dereferenced without checks. Only
        // this one group is passed on, tagged with userid.
        List<GroupInfo> groupinfos = new ArrayList<>();
        GroupInfo groupInfo = new GroupInfo(info.data._id, info.data.title, userid);
        groupinfos.add(groupInfo);
        if (groupInfoDao != null) {
            groupInfoDao.deleteAll();
            groupInfoDao.insertInTx(groupinfos);
        }
    }

    /**
     * clear login user's data userinfo group
     */
    public void clearUserData() {
        if (userInfoDao != null) {
            userInfoDao.deleteAll();
        }
        if (babyInfoDao != null) {
            babyInfoDao.deleteAll();
        }
        if (groupInfoDao != null) {
            groupInfoDao.deleteAll();
        }
    }

    public UserInfo getUserInfo() {
        if (userInfoDao != null) {
            // Returns the first row, or null when there are no rows or the DAO is unset.
            List<UserInfo> infos = userInfoDao.loadAll();
            if (infos.size() > 0) {
                return infos.get(0);
            }
        }
        return null;
    }

    public List<BabyUserLink> getBabyInfos(String id) {
        if (babyInfoDao != null) {
            // Null here means the DAO is unset; otherwise the query result is returned unchanged.
            return babyInfoDao.queryBuilder().where(BabyInfoDao.Properties.userKey.eq(id)).list();
        }
        return null;
    }

    public List<GroupInfo> getGroups(String id) {
        if (groupInfoDao != null) {
            return groupInfoDao.queryBuilder().where(GroupInfoDao.Properties.groupUserId.eq(id)).list();
        }
        return null;
    }

    public void saveSplashRecord(SplashRecord record) {
        if (splashRecordDao != null) {
            splashRecordDao.insertOrReplace(record);
        }
    }

    /**
     * Makes the same call as saveSplashRecord, so the two can be used interchangeably.
     */
    public void updateSplashRecord(SplashRecord record) {
        if (splashRecordDao != null) {
            splashRecordDao.insertOrReplace(record);
        }
    }

    public SplashRecord getSplashRecord(String splashId) {
        if (splashRecordDao != null) {
            return splashRecordDao.queryBuilder().where(SplashRecordDao.Properties.splashId.eq(splashId)).unique();
        }
        return null;
    }

    public void clearSplashRecords() {
        if (splashRecordDao != null) {
            splashRecordDao.deleteAll();
        }
    }

    public void deleteSplashRecords(List<HomeTemplate.DataBean.Splash> splashs) {
        if (splashRecordDao != null) {
            // splashs must be non-null. Each entry contributes its _id, and the matching records
            // are looked up by those ids before being passed on.
            List<String> ids = new ArrayList<>();
            for (HomeTemplate.DataBean.Splash splash : splashs) {
                ids.add(splash._id);
            }
            List<SplashRecord> records = splashRecordDao.queryBuilder().where(SplashRecordDao.Properties.splashId.in(ids)).list();
            splashRecordDao.deleteInTx(records);
        }
    }

    public void savePlayRecord(PlayRecord record) {
        if (playRecordDao != null) {
            playRecordDao.insertOrReplace(record);
        }
    }

    public PlayRecord getPlayRecord(String url) {
        if (playRecordDao != null) {
            return playRecordDao.queryBuilder().where(PlayRecordDao.Properties.courseId.eq(url)).unique();
        }
        return null;
    }

    public void deletePlayRecord(String url) {
        if (playRecordDao != null) {
            playRecordDao.deleteByKey(url);
        }
    }

    /**
     * save pic book record
     *
     * @param record
     */
    public void savePicBookRecord(BabyPicBookRecord record) {
        if (picBookRecordDao != null) {
            picBookRecordDao.insertOrReplace(record);
        }
    }

    /**
     * get piccbook  records
     *
     * @param bookUrlpre
     * @param babyId
     * @return
     */
    public Map<String, BabyPicBookRecord> getPicBookRecords(String bookUrlpre, String babyId) {
        if (picBookRecordDao != null) {
            // A "%" is appended to the prefix, so "books/" becomes "books/%". A null bookUrlpre
            // becomes the literal "null%" through string concatenation.
            List<BabyPicBookRecord> records = picBookRecordDao.queryBuilder().where(BabyPicBookRecordDao.Properties.bookId.eq(babyId)).where(
                    BabyPicBookRecordDao.Properties.recordId.like(bookUrlpre + "%")).list();
            // No matches returns null, not an empty map, so callers must check for it. Records
            // that share a book id overwrite one another, and the last one is kept.
            if (records != null && records.size() > 0) {
                Map<String, BabyPicBookRecord> datarecords = new HashMap<>();
                for (BabyPicBookRecord record : records) {
                    // loads the related details while the record is still attached
                    record.getDetails();
                    datarecords.put(record.getBookId(), record);
                }
                return datarecords;
            }
        }
        return null;
    }

    /**
     * delete piccbook  records
     *
     * @param ids
     */
    public void deletePicBookRecords(List<String> ids) {
        if (picBookRecordDao != null) {
            picBookRecordDao.deleteByKeyInTx(ids);
        }
    }

    /**
     * save piccbook  record details
     *
     * @param details
     */
    public void savePicBookRecordDetails(List<BabyPicBookRecordDetail> details) {
        if (picBookRecordDetailDao != null) {
            picBookRecordDetailDao.insertOrReplaceInTx(details);
        }
    }

    public void deletePicBookRecordDetails(List<BabyPicBookRecordDetail> details) {
        if (picBookRecordDetailDao != null) {
            picBookRecordDetailDao.deleteInTx(details);
        }
    }

    public void deletePicBookRecordDetailIds(List<String> ids) {
        if (picBookRecordDetailDao != null) {
            picBookRecordDetailDao.deleteByKeyInTx(ids);
        }
    }

    /**
     * save native game recod
     *
     * @param record
     */
    public void saveNativeGameRecord(BabyNativeGameRecord record) {
        if (nativeGameRecordDao != null) {
            nativeGameRecordDao.insertOrReplaceInTx(new BabyNativeGameRecord[]{record});
        }
    }

    /**
     * save native game details
     *
     * @param details
     */
    public void saveNativeGameDetails(List<BabyNativeGame> details) {
        if (nativeGameDetailDao != null) {
            nativeGameDetailDao.insertOrReplaceInTx(details);
        }
    }

    /**
     * delete native game records
     *
     * @param ids
     */
    public void deleteNativeGameRecords(List<String> ids) {
        if (nativeGameRecordDao != null) {
            nativeGameRecordDao.deleteByKeyInTx(ids);
        }
    }

    /**
     * delete details
     *
     * @param ids
     */
    public void deleteNativeGameDetails(List<String> ids) {
        if (nativeGameDetailDao != null) {
            nativeGameDetailDao.deleteByKeyInTx(ids);
        }
    }

    /**
     * get native game recods
     *
     * @param bookUrlpre
     * @param babyId
     * @return
     */
    public List<BabyNativeGameRecord> getNativeGameRecords(String bookUrlpre, String babyId) {
        if (nativeGameRecordDao != null) {
            // This uses the same "%" suffix as getPicBookRecords, but the list is returned as is.
            // Callers may therefore get an empty list where getPicBookRecords would return null.
            List<BabyNativeGameRecord> records = nativeGameRecordDao.queryBuilder().where(BabyNativeGameRecordDao.Properties.SubLessonId.eq(babyId),
                    BabyNativeGameRecordDao.Properties.RecordId.like(bookUrlpre + "%")).orderDesc(BabyNativeGameRecordDao.Properties.SectionId).list();
            if (records != null) {
                for (BabyNativeGameRecord record : records) {
                    // loads the related details while the record is still attached
                    record.getDetails();
                }
            }
            return records;
        }
        return null;
    }

    /**
     * clear game details and records
     */
    public void clearNativeGameData() {
        if (nativeGameDetailDao != null) {
            nativeGameDetailDao.deleteAll();
        }
        if (nativeGameRecordDao != null) {
            nativeGameRecordDao.deleteAll();
        }
    }

    /**
     * clear pic book details and records
     */
    public void clearPicBookData() {
        if (picBookRecordDetailDao != null) {
            picBookRecordDetailDao.deleteAll();
        }
        if (picBookRecordDao != null) {
            picBookRecordDao.deleteAll();
        }
    }

    /**
     * save task record
     *
     * @param taskRecord
     */
    public void saveTaskRecord(BabyTblTaskRecord taskRecord) {
        if (taskRecordDao != null) {
            // The lookup uses name, type and status together. A stored record whose status differs
            // is not matched, so a new record is stored beside it. taskRecord must be non-null.
            List<BabyTblTaskRecord> taskrecords = taskRecordDao.queryBuilder().where(BabyTblTaskRecordDao.Properties.bid.eq(taskRecord.getTaskName()),
                    BabyTblTaskRecordDao.Properties.lid.eq(taskRecord.getTaskType()), BabyTblTaskRecordDao.Properties.key.eq(taskRecord.getTaskStatus()))
                    .list();
            if (taskrecords != null && taskrecords.size() > 0) {
                // Only the first match is used. Its name, type and status already equal the new
                // values, so in effect only the detail changes. The stored object itself is passed
                // on rather than taskRecord.
                BabyTblTaskRecord storedRecord = taskrecords.get(0);
                storedRecord.setTaskName(taskRecord.getTaskName());
                storedRecord.setTaskType(taskRecord.getTaskType());
                storedRecord.setTaskStatus(taskRecord.getTaskStatus());
                storedRecord.setTaskDetail(taskRecord.getTaskDetail());
                taskRecordDao.update(storedRecord);
            } else {
                taskRecordDao.insertInTx(new BabyTblTaskRecord[]{taskRecord});
            }
        }
    }

    /**
     * get taskRecords
     *
     * @param taskName
     * @param taskType
     * @param taskStatus
     * @return
     */
    public BabyTblTaskRecord getTaskRecord(String taskName, String taskType, String taskStatus) {
        if (taskRecordDao != null) {
            // Returns the first match or null; any matches after the first are ignored.
            List<BabyTblTaskRecord> taskrecords = taskRecordDao.queryBuilder().where(BabyTblTaskRecordDao.Properties.bid.eq(taskName),
                    BabyTblTaskRecordDao.Properties.lid.eq(taskType), BabyTblTaskRecordDao.Properties.key.eq(taskStatus))
                    .list();
            if (taskrecords != null && taskrecords.size() > 0) {
                return taskrecords.get(0);
            }
        }
        return null;
    }

    /**
     * delete taskrecords
     *
     * @param taskName
     * @param taskType
     */
    public void deleteTaskRecord(String taskName, String taskType) {
        if (taskRecordDao != null) {
            // Filters on the same two properties that saveTaskRecord compares with name and type,
            // leaving out status, so it covers every status recorded for that pair.
            taskRecordDao.queryBuilder().where(BabyTblTaskRecordDao.Properties.bid.eq(taskName), BabyTblTaskRecordDao.Properties.lid.eq(taskType)).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * clear all taskrecords
     */
    public void clearTaskRecords() {
        if (taskRecordDao != null) {
            taskRecordDao.deleteAll();
        }
    }

    /**
     * delete sub btl game records
     *
     * @param subrecords
     */
    public void deleteSubRecords(List<String> subrecords) {
        if (nativeGameSubRecordDao != null) {
            nativeGameSubRecordDao.deleteByKeyInTx(subrecords);
        }
    }

    /**
     * save sub record
     *
     * @param record
     */
    public void saveSubRecord(BabyNativeGameSubRecord record) {
        if (nativeGameSubRecordDao != null) {
            nativeGameSubRecordDao.insertOrReplace(record);
        }
    }

    /**
     * clear records
     */
    public void clearSubRecords() {
        if (nativeGameSubRecordDao != null) {
            nativeGameSubRecordDao.deleteAll();
        }
    }

    /**
     * save preview record
     *
     * @param record
     */
    public void savePreviewRecord(PreviewRecord record) {
        if (previewRecordDao != null) {
            previewRecordDao.insertOrReplace(record);
        }
    }

    /**
     * getPreviewRecord
     *
     * @param babyId
     * @param lessonId
     * @return
     */
    public PreviewRecord getPreviewRecord(String babyId, String lessonId) {
        if (previewRecordDao != null) {
            // Matches on both baby and lesson and returns the first row, or null when none match.
            List<PreviewRecord> records = previewRecordDao.queryBuilder().where(PreviewRecordDao.Properties.babyId.eq(babyId),
                    PreviewRecordDao.Properties.lessonId.eq(lessonId)).list();
            if (records != null && records.size() > 0) {
                return records.get(0);
            }
        }
        return null;
    }

    /**
     * clear records
     */
    public void clearPreviewRecords() {
        if (previewRecordDao != null) {
            previewRecordDao.deleteAll();
        }
    }

}
