/*
 * Builds and tears down the signed-in user's profile. It is read from JSON through Gson
 * annotations and passed between Android components as Parcelables. A UserInfoTemplate wraps a
 * status code and a UserData, with BabyInfoData, Membership and ForumPart as nested parcelable
 * parts. loadFromDb assembles one from the database user row plus its baby and group rows.
 * loadLocal, loadUserTags and loadBabyInfo rebuild one from preference keys, where indexed keys
 * such as USER_BABY_NICK0 are bounded by a stored count. serialize hands the object to the
 * database, logout deletes the preference keys that loadLocal reads, and UserData keeps its baby
 * list b and an id-keyed map of it in step.
 */
package com.alvetro.niuwa.logic.network.json;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.alvetro.niuwa.common.util.PreferenceHelper;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.db.DatabaseManager;
import com.alvetro.niuwa.logic.db.daometa.BabyUserLink;
import com.alvetro.niuwa.logic.db.daometa.GroupInfo;
import com.alvetro.niuwa.logic.db.daometa.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UserInfoTemplate implements Serializable {

    /**
     * Fixed so that Java serialization of this class stays compatible across builds; changing it
     * makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -4334767760241481106L;
    /**
     * Status code carried alongside the payload; both loaders set it to 0.
     */
    public int code;
    public UserData data;

    /**
     * Rebuilds the template from the single user row that DatabaseManager.getUserInfo returns, and
     * returns null when there is no row or its id is empty, so callers must handle null. Baby and
     * group rows are then fetched by that id and converted one by one.
     */
    public static UserInfoTemplate loadFromDb() {
        UserInfoTemplate userLoginTemplate = new UserInfoTemplate();
        userLoginTemplate.code = 0;
        userLoginTemplate.data = new UserData();
        UserInfo userInfo = DatabaseManager.getInstance().getUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getId())) {
            return null;
        }
        userLoginTemplate.data._id = userInfo.getId();
        userLoginTemplate.data.nick = userInfo.getNick();
        userLoginTemplate.data.access_token = userInfo.getAccessToken();
        userLoginTemplate.data.tok = userInfo.getTok();
        userLoginTemplate.data.ava = userInfo.getAva();
        userLoginTemplate.data.typ = userInfo.getTyp();
        userLoginTemplate.data.tts = userInfo.getTts();
        userLoginTemplate.data.u = userInfo.getU();
        userLoginTemplate.data.isNew = userInfo.isNew();
        userLoginTemplate.data.userInfoSegP = userInfo.getUserInfoSegP();
        userLoginTemplate.data.userInfoSegType = userInfo.getUserInfoSegType();
        userLoginTemplate.data.city = userInfo.getCity();
        userLoginTemplate.data.desc = userInfo.getDesc();
        userLoginTemplate.data.bg = userInfo.getBg();
        userLoginTemplate.data.guaid = userInfo.getGuaid();
        userLoginTemplate.data.mobile = userInfo.getMobile();
        // The database keeps tags as one string; StringUtils.split turns it back into the list
        // form that UserData holds.
        userLoginTemplate.data.tag = StringUtils.split(userInfo.getTag());
        userLoginTemplate.data.forum = new ForumPart();
        userLoginTemplate.data.forum.thread = userInfo.getThread();
        userLoginTemplate.data.forum.reply = userInfo.getReply();
        userLoginTemplate.data.forum.sel = userInfo.getSel();
        userLoginTemplate.data.forum.fav = userInfo.getFav();
        userLoginTemplate.data.forum.done = userInfo.isDone();
        userLoginTemplate.data.grptask = userInfo.isGrptask();
        userLoginTemplate.data.cts = userInfo.getCts();
        userLoginTemplate.data.last_login_time = userInfo.getLastLoginTime();
        // Online state is stored as an int; setOnLine maps any positive value to true.
        userLoginTemplate.data.setOnLine(userInfo.getOnLine());

        userLoginTemplate.data.membership = new Membership();
        userLoginTemplate.data.membership.status = userInfo.getStatus();
        userLoginTemplate.data.membership.duets = userInfo.getDuets();

        userLoginTemplate.data._id = userInfo.getId();
        List<BabyUserLink> babyUserLinks = DatabaseManager.getInstance().getBabyInfos(userInfo.getId());
        ArrayList<BabyInfoData> babyInfoDataList = new ArrayList<>();
        // Each link's key, label, detail, extra, note and tag fill the six-argument constructor as
        // _id, nick, birthDay, parent, ava and gender, in that order.
        for (BabyUserLink link : babyUserLinks) {
            babyInfoDataList.add(new BabyInfoData(link.getKey(), link.getLabel(), link.getDetail(), link.getExtra(), link.getNote(), link.getTag()));
        }
        // Direct assignment skips resetBabyMap; getBabyMap still builds the map on first use
        // because a new UserData starts with an empty map.
        userLoginTemplate.data.b = babyInfoDataList;

        List<GroupInfo> groupInfos = DatabaseManager.getInstance().getGroups(userInfo.getId());
        ArrayList<GroupInfoTemplate.GroupData> groupDatas = new ArrayList<>();
        for (GroupInfo info : groupInfos) {
            // Only the id and name are copied; every other GroupData field stays at its default.
            GroupInfoTemplate.GroupData groupData = new GroupInfoTemplate.GroupData();
            groupData._id = info.getId();
            groupData.title = info.getName();
            groupDatas.add(groupData);
        }
        userLoginTemplate.data.groups = groupDatas;

        return userLoginTemplate;
    }


    /**
     * Rebuilds the template from preference keys instead of the database, and returns null when
     * USER_ID is absent. Fields with no key here, such as guaid, mobile, groups, membership,
     * grptask and cts, stay at their defaults. Missing string keys read as null and missing forum
     * counters read as 0.
     */
    public static UserInfoTemplate loadLocal() {
        UserInfoTemplate userLoginTemplate = new UserInfoTemplate();
        userLoginTemplate.code = 0;
        userLoginTemplate.data = new UserData();
        userLoginTemplate.data.b = loadBabyInfo();
        userLoginTemplate.data._id = PreferenceHelper.getString("USER_ID", null);
        if (userLoginTemplate.data._id == null) {
            return null;
        }
        userLoginTemplate.data.nick = PreferenceHelper.getString("USER_NICK", null);
        userLoginTemplate.data.access_token = PreferenceHelper.getString("USER_ACCESS_TOKEN", null);
        userLoginTemplate.data.tok = PreferenceHelper.getString("USER_TOKEN", null);
        userLoginTemplate.data.ava = PreferenceHelper.getString("USER_AVA", null);
        userLoginTemplate.data.typ = PreferenceHelper.getString("USER_TYP", null);
        userLoginTemplate.data.tts = PreferenceHelper.getString("USER_TTS", null);
        userLoginTemplate.data.u = PreferenceHelper.getString("USER_U", null);
        userLoginTemplate.data.isNew = PreferenceHelper.getBoolean("USER_NEW", false);
        userLoginTemplate.data.userInfoSegP = PreferenceHelper.getString("USER_P", null);
        userLoginTemplate.data.userInfoSegType = PreferenceHelper.getString("USER_TYPE", null);
        userLoginTemplate.data.city = PreferenceHelper.getString("USER_CITY", null);
        userLoginTemplate.data.desc = PreferenceHelper.getString("USER_DESC", null);
        userLoginTemplate.data.bg = PreferenceHelper.getString("USER_BG", null);
        userLoginTemplate.data.forum = new ForumPart();
        userLoginTemplate.data.forum.thread = PreferenceHelper.getLong("USER_FORUM_THREAD", 0L);
        userLoginTemplate.data.forum.reply = PreferenceHelper.getLong("USER_FORUM_REPLY", 0L);
        userLoginTemplate.data.forum.sel = PreferenceHelper.getLong("USER_FORUM_SEL", 0L);
        userLoginTemplate.data.forum.fav = PreferenceHelper.getLong("USER_FORUM_FAV", 0L);
        userLoginTemplate.data.tag = loadUserTags();

        return userLoginTemplate;
    }

    /**
     * Reads USER_TAG_COUNT, then keys USER_TAG0 up to USER_TAG(count-1); a count of 2 reads
     * USER_TAG0 and USER_TAG1. A missing indexed key is added as an empty string rather than
     * skipped, so for a positive count the list length equals the count. A zero or negative count
     * yields an empty list, never null.
     */
    public static ArrayList<String> loadUserTags() {
        ArrayList<String> tags = new ArrayList<>();
        int userTagCount = PreferenceHelper.getInt("USER_TAG_COUNT", 0);
        if (userTagCount == 0) {
            return tags;
        }

        for (int i = 0; i < userTagCount; i = i + 1) {
            String tag = PreferenceHelper.getString("USER_TAG" + i, "");
            tags.add(tag);
        }

        return tags;
    }

    /**
     * Rebuilds babies from five indexed keys per entry, bounded by USER_BABY_COUNT, with missing
     * keys becoming empty strings. The five-argument constructor is used, so gender stays null and
     * lastEntranceTestTime is not restored.
     */
    public static ArrayList<BabyInfoData> loadBabyInfo() {
        ArrayList<BabyInfoData> babyInfoDatas = new ArrayList<>();

        int babyCount = PreferenceHelper.getInt("USER_BABY_COUNT", 0);
        if (babyCount == 0) {
            return babyInfoDatas;
        }

        for (int i = 0; i < babyCount; i = i + 1) {
            String _id = PreferenceHelper.getString("USER_BABY_ID" + i, "");
            String nick = PreferenceHelper.getString("USER_BABY_NICK" + i, "");
            String bd = PreferenceHelper.getString("USER_BABY_BIRTH_DAY" + i, "");
            String prt = PreferenceHelper.getString("USER_BABY_PRT" + i, "");
            String ava = PreferenceHelper.getString("USER_BABY_AVA" + i, "");

            BabyInfoData babyInfoData = new BabyInfoData(_id, nick, bd, prt, ava);

            babyInfoDatas.add(babyInfoData);
        }

        return babyInfoDatas;
    }

    /**
     * True when data exists and typ is anything other than "guest", including a null typ; false
     * when data is null.
     */
    public boolean isNotGuest() {
        return data != null && !("guest".equals(data.typ));
    }

    /**
     * True when data exists and either mobile is non-empty or typ exactly matches one of the four
     * listed kinds, compared case-sensitively. A guest typ with a mobile number still returns
     * true.
     */
    public boolean isRecordedType() {
        return data != null && (!TextUtils.isEmpty(data.mobile) || "wechat".equals(data.typ) ||
                "qq".equals(data.typ) || "weibo".equals(data.typ) || "email".equals(data.typ));
    }

    @Override
    public String toString() {
        return "UserInfoTemplate{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }

    /**
     * Wrapper for a response that carries a single baby with its status code.
     */
    public static class BabyInfoDataTmp {
        public int code;
        public BabyInfoData data;
    }

    /**
     * Profile payload. The baby list b is private and paired with the babies map, so it should
     * change only through setB or addBaby, which rebuild the map.
     */
    public static class UserData implements Parcelable {

        public ArrayList<String> tag = new ArrayList<>();
        public ArrayList<GroupInfoTemplate.GroupData> groups = new ArrayList<>();
        public HashMap<String, String> testAb = new HashMap<>();
        public String mask;
        public String _id;
        public String nick;
        public String access_token;
        public String tok;
        public String ava;
        public String typ;
        public String tts;
        public String u;
        /**
         * new is a Java keyword, so the annotation maps the JSON key "new" onto isNew.
         */
        @SerializedName("new")
        public boolean isNew;
        public String userInfoSegP;
        public String userInfoSegType;
        public String city;
        public String desc;
        public String bg;
        public String guaid;
        public String mobile;
        public ForumPart forum;
        public boolean grptask;
        public String cts;
        public int credits;
        /**
         * String keys with Boolean values; parceled as one Serializable object.
         */
        public HashMap<String, Boolean> bind;
        public boolean referral;
        public boolean referrer;
        public Membership membership;
        public boolean buystatus;
        /**
         * Index of b by baby _id, derived from b on demand and never parceled.
         */
        private HashMap<String, BabyInfoData> babies = new HashMap<>();
        private ArrayList<BabyInfoData> b = new ArrayList<>();
        public String last_login_time;
        /**
         * Held as a boolean but exchanged as 0 or 1 through getOnLine and setOnLine.
         */
        public boolean isOnLine;

        public UserData() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on
         * one side only shifts every later read. testAb, babies, last_login_time and isOnLine are
         * not in the stream, so a copy made from a parcel has them at their initial values.
         */
        protected UserData(Parcel in) {
            b = in.createTypedArrayList(BabyInfoData.CREATOR);
            _id = in.readString();
            nick = in.readString();
            access_token = in.readString();
            tok = in.readString();
            ava = in.readString();
            typ = in.readString();
            tts = in.readString();
            u = in.readString();
            isNew = in.readByte() != 0;
            userInfoSegP = in.readString();
            userInfoSegType = in.readString();
            city = in.readString();
            desc = in.readString();
            bg = in.readString();
            guaid = in.readString();
            mobile = in.readString();
            forum = in.readParcelable(ForumPart.class.getClassLoader());
            tag = in.createStringArrayList();
            groups = in.createTypedArrayList(GroupInfoTemplate.GroupData.CREATOR);
            grptask = in.readByte() != 0;
            cts = in.readString();
            credits = in.readInt();
            // readSerializable returns a Serializable, hence the raw cast back to the map type.
            bind = (HashMap) in.readSerializable();
            referral = in.readByte() != 0;
            referrer = in.readByte() != 0;
            membership = in.readParcelable(Membership.class.getClassLoader());
            mask = in.readString();
        }

        public ArrayList<BabyInfoData> getB() {
            return b;
        }

        /**
         * Replaces the list and immediately rebuilds the id map from it.
         */
        public void setB(ArrayList<BabyInfoData> b) {
            this.b = b;
            resetBabyMap();
        }

        /**
         * Appends to the current list and then rebuilds the whole map; b must not be null at this
         * point.
         */
        public void addBaby(BabyInfoData baby) {
            this.b.add(baby);
            resetBabyMap();
        }

        /**
         * Rebuilds only when the map is null or empty. Edits made directly to the list from getB
         * after the map exists do not show here until setB or addBaby runs.
         */
        public HashMap<String, BabyInfoData> getBabyMap() {
            if (babies == null || babies.size() <= 0) {
                resetBabyMap();
            }

            return babies;
        }

        /**
         * Builds a fresh map from b and skips babies with a null or empty _id; when two share an
         * id, the later entry wins. For ids "a", "", "a", the map holds the single key "a",
         * pointing at the third entry.
         */
        private void resetBabyMap() {
            babies = new HashMap<>();
            if (b != null) {
                for (BabyInfoData baby : b) {
                    if (!TextUtils.isEmpty(baby._id)) {
                        babies.put(baby._id, baby);
                    }
                }
            }
        }

        public static final Creator<UserData> CREATOR = new Creator<UserData>() {
            @Override
            public UserData createFromParcel(Parcel in) {
                return new UserData(in);
            }

            @Override
            public UserData[] newArray(int size) {
                return new UserData[size];
            }
        };

        /**
         * Converts the flag to the int form the database row uses: true gives 1 and false gives 0.
         */
        public int getOnLine() {
            return isOnLine ? 1 : 0;
        }

        /**
         * Any positive value means online, and 0 or negative means offline; setOnLine(2) followed
         * by getOnLine() returns 1, not 2.
         */
        public void setOnLine(int isOnLine) {
            this.isOnLine = isOnLine > 0;
        }

        @Override
        public String toString() {
            return "UserData{" +
                    "b=" + b +
                    ", _id='" + _id + '\'' +
                    ", nick='" + nick + '\'' +
                    ", access_token='" + access_token + '\'' +
                    ", tok='" + tok + '\'' +
                    ", ava='" + ava + '\'' +
                    ", typ='" + typ + '\'' +
                    ", tts='" + tts + '\'' +
                    ", u='" + u + '\'' +
                    ", isNew=" + isNew +
                    ", userInfoSegP='" + userInfoSegP + '\'' +
                    ", userInfoSegType='" + userInfoSegType + '\'' +
                    ", city='" + city + '\'' +
                    ", last_login_time='" + last_login_time + '\'' +
                    ", is_on_line='" + isOnLine + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Typed lists, parcelables and the serializable map sit at fixed positions among the
            // scalars, so the constructor must read each with the matching create or read call at
            // the same position.
            dest.writeTypedList(b);
            dest.writeString(_id);
            dest.writeString(nick);
            dest.writeString(access_token);
            dest.writeString(tok);
            dest.writeString(ava);
            dest.writeString(typ);
            dest.writeString(tts);
            dest.writeString(u);
            dest.writeByte((byte) (isNew ? 1 : 0));
            dest.writeString(userInfoSegP);
            dest.writeString(userInfoSegType);
            dest.writeString(city);
            dest.writeString(desc);
            dest.writeString(bg);
            dest.writeString(guaid);
            dest.writeString(mobile);
            dest.writeParcelable(forum, flags);
            dest.writeStringList(tag);
            dest.writeTypedList(groups);
            dest.writeByte((byte) (grptask ? 1 : 0));
            dest.writeString(cts);
            dest.writeInt(credits);
            dest.writeSerializable(bind);
            dest.writeByte((byte) (referral ? 1 : 0));
            dest.writeByte((byte) (referrer ? 1 : 0));
            dest.writeParcelable(membership, flags);
            dest.writeString(mask);
        }
    }

    /**
     * One baby entry. equals and hashCode use only nick, ava, bd, prt and gender, so entries
     * differing only in _id or lastEntranceTestTime compare equal. The parcel carries six fields
     * but not lastEntranceTestTime.
     */
    public static class BabyInfoData implements Parcelable {

        /**
         * The JSON key lastAdmissionTs is mapped onto this differently named field.
         */
        @SerializedName("lastAdmissionTs")
        public String lastEntranceTestTime;

        public String ava;
        public String bd;
        public String gender;
        public String _id;
        public String nick;
        public String prt;

        /**
         * Read order matches writeToParcel: _id, nick, bd, prt, ava, gender.
         */
        private BabyInfoData(Parcel in) {
            _id = in.readString();
            nick = in.readString();
            bd = in.readString();
            prt = in.readString();
            ava = in.readString();
            gender = in.readString();
        }

        public BabyInfoData(String _id, String nick, String birthDay, String parent, String ava) {
            this._id = _id;
            this.nick = nick;
            this.bd = birthDay;
            this.prt = parent;
            this.ava = ava;
        }


        /**
         * Chains to the five-argument constructor and adds gender; the shorter form leaves gender
         * null.
         */
        public BabyInfoData(String _id, String nick, String birthDay, String parent, String ava, String gender) {
            this(_id, nick, birthDay, parent, ava);
            this.gender = gender;
        }

        public static final Creator<BabyInfoData> CREATOR = new Creator<BabyInfoData>() {
            @Override
            public BabyInfoData createFromParcel(Parcel in) {
                return new BabyInfoData(in);
            }

            @Override
            public BabyInfoData[] newArray(int size) {
                return new BabyInfoData[size];
            }
        };

        @Override
        public String toString() {
            return "BabyInfoData{" +
                    "_id='" + _id + '\'' +
                    ", nick='" + nick + '\'' +
                    ", bd='" + bd + '\'' +
                    ", prt='" + prt + '\'' +
                    ", ava='" + ava + '\'' +
                    ", gender='" + gender + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Hashes the same five fields that equals compares, so equal objects hash alike; 17 and 31
         * are the builder's initial value and multiplier.
         */
        @Override
        public int hashCode() {
            return new HashCodeBuilder(17, 31).
                    append(nick).append(ava).append(bd).append(prt).append(gender).toHashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // The instanceof test also returns false for null, before the identity shortcut.
            if (!(obj instanceof BabyInfoData)) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            BabyInfoData info = (BabyInfoData) obj;

            return new EqualsBuilder().
                    append(nick, info.nick).
                    append(ava, info.ava).
                    append(bd, info.bd).
                    append(prt, info.prt).
                    append(gender, info.gender).
                    isEquals();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(_id);
            dest.writeString(nick);
            dest.writeString(bd);
            dest.writeString(prt);
            dest.writeString(ava);
            dest.writeString(gender);
        }
    }

    /**
     * Two string fields, parceled status first, then duets, and read back in that order.
     */
    public static class Membership implements Parcelable {
        public String status;
        public String duets;

        public Membership() {
        }

        protected Membership(Parcel in) {
            status = in.readString();
            duets = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(status);
            dest.writeString(duets);
        }

        public static final Creator<Membership> CREATOR = new Creator<Membership>() {
            @Override
            public Membership createFromParcel(Parcel in) {
                return new Membership(in);
            }

            @Override
            public Membership[] newArray(int size) {
                return new Membership[size];
            }
        };
    }

    /**
     * Forum counters and a done flag; done is parceled as an int, 1 for true, and any non-zero
     * value reads back as true.
     */
    public static class ForumPart implements Parcelable {
        public long thread;
        public long reply;
        public long sel;
        public long fav;
        public boolean done;

        public ForumPart() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(thread);
            dest.writeLong(reply);
            dest.writeLong(sel);
            dest.writeLong(fav);
            dest.writeInt(done ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        private ForumPart(Parcel in) {
            thread = in.readLong();
            reply = in.readLong();
            sel = in.readLong();
            fav = in.readLong();
            done = in.readInt() != 0;
        }

        public static final Creator<ForumPart> CREATOR = new Creator<ForumPart>() {
            @Override
            public ForumPart createFromParcel(Parcel in) {
                return new ForumPart(in);
            }

            @Override
            public ForumPart[] newArray(int size) {
                return new ForumPart[size];
            }
        };
    }

    /**
     * Hands this object to DatabaseManager.saveUserInfo; loadFromDb reads the user back through
     * getUserInfo.
     */
    public void serialize() {
        DatabaseManager.getInstance().saveUserInfo(this);
    }

    /**
     * Deletes every preference key that loadLocal, loadBabyInfo and loadUserTags read, plus
     * CUR_CHOSEN_BABY_INDEX. It makes no database call and leaves this object's own fields
     * unchanged.
     */
    public void logout() {
        PreferenceHelper.remove("USER_ID");
        PreferenceHelper.remove("USER_NICK");
        PreferenceHelper.remove("USER_ACCESS_TOKEN");
        PreferenceHelper.remove("USER_TOKEN");
        PreferenceHelper.remove("USER_AVA");
        PreferenceHelper.remove("USER_TYP");
        PreferenceHelper.remove("USER_TTS");
        PreferenceHelper.remove("USER_U");
        PreferenceHelper.remove("USER_NEW");
        PreferenceHelper.remove("USER_P");
        PreferenceHelper.remove("USER_TYPE");
        PreferenceHelper.remove("USER_CITY");
        PreferenceHelper.remove("USER_DESC");
        PreferenceHelper.remove("USER_BG");
        PreferenceHelper.remove("USER_FORUM_THREAD");
        PreferenceHelper.remove("USER_FORUM_REPLY");
        PreferenceHelper.remove("USER_FORUM_SEL");
        PreferenceHelper.remove("USER_FORUM_FAV");

        // Each count is read before its count key is removed; removing USER_BABY_COUNT first would
        // make the bound 0 and leave the indexed keys behind. With a count of 3, suffixes 0, 1 and
        // 2 are removed for each of the five baby keys.
        int babyCount = PreferenceHelper.getInt("USER_BABY_COUNT", 0);
        if (babyCount != 0) {
            for (int i = 0; i < babyCount; i = i + 1) {
                PreferenceHelper.remove("USER_BABY_ID" + i);
                PreferenceHelper.remove("USER_BABY_NICK" + i);
                PreferenceHelper.remove("USER_BABY_BIRTH_DAY" + i);
                PreferenceHelper.remove("USER_BABY_PRT" + i);
                PreferenceHelper.remove("USER_BABY_AVA" + i);
            }
        }
        PreferenceHelper.remove("USER_BABY_COUNT");
        PreferenceHelper.remove("CUR_CHOSEN_BABY_INDEX");

        int userTagCount = PreferenceHelper.getInt("USER_TAG_COUNT", 0);
        if (userTagCount != 0) {
            for (int i = 0; i < userTagCount; i = i + 1) {
                PreferenceHelper.remove("USER_TAG" + i);
            }
        }
        PreferenceHelper.remove("USER_TAG_COUNT");
    }
}
