package com.alvetro.niuwa.logic.db;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.logic.network.json.GroupMemberTemplate;
import com.alvetro.niuwa.rongim.database.DatabaseManager;
import com.alvetro.niuwa.rongim.database.UserInfoEntity;

/**
 * Keeps class group members in the chat database, so the chat can show their names and avatars.
 */
public class MemberDbHelper {

    public static void saveMember(GroupMemberTemplate member) {
        if (member == null || member._id == null) {
            return;
        }
        DatabaseManager.getInstance(MyApplication.getContext()).getDaoSession().getUserInfosDao()
                .insertOrReplace(new UserInfoEntity(member._id, member.nick, member.ava));
    }
}
