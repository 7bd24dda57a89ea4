/*
 * Models a global configuration response: a code and a data part of app-wide flags, version
 * numbers, release notes, share prefixes, channel download links, a user record and optional
 * treasure and subscribe entries. All nested classes are Serializable so the whole tree can be
 * stored or passed as one object.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class GlobeTemplate implements Serializable {

    private static final long serialVersionUID = 2063830567545672072L;

    public static class DataPart implements Serializable {

        private static final long serialVersionUID = 280585339114006289L;

        /**
         * Initialized empty, so it is non-null on any instance built through the default
         * constructor until something replaces it.
         */
        public ArrayList<AllChannelData> channelUrls = new ArrayList<AllChannelData>();
        public boolean                   notif;
        public boolean                   cls;
        public String classicon;
        public String buywechatclass;
        public boolean coupon;
        public boolean needbindmobile;
        public boolean recommendnotif;
        public boolean tvlogin;
        public String                    android_link;
        public int                       android_ver;
        public int                       ios_ver;
        public UserInfoTemplate.UserData user;
        /**
         * The JSON key hideAdmission fills hideEntranceTest, so renaming the field does not change
         * what is read.
         */
        @SerializedName("hideAdmission")
        public boolean                   hideEntranceTest;
        public ArrayList<String>         android_whatsnew;
        public ArrayList<String>         shareprefix;
        public Treasure                  treasure;
        public Subscribe                 subscribe;
        public int                       speakmode;
    }

    /**
     * Pairs a channel name with its download link.
     */
    public static class AllChannelData implements Serializable {

        private static final long serialVersionUID = -8530476450672255839L;

        public String                    chl_nm;
        public String                    chl_download_link;
    }

    /**
     * Treasure and Subscribe declare no serialVersionUID, so Java computes one from the class
     * shape and it changes whenever their fields change.
     */
    public static class Treasure implements Serializable {

        public boolean hideafterclick;
        public boolean tremble;
        public String  url;
        public String  img;
        public String _id;
    }

    public static class Subscribe implements Serializable {

        public String text;
        public String img;
        public String url;
        public String hint;
        public String thmb;
        public String sceneid;
    }

    public int      code;
    public DataPart data;
}
