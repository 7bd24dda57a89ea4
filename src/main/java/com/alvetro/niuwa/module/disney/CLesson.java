package com.alvetro.niuwa.module.disney;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server data of ApiService's CLesson answers (BaseTemplate data).
 */
public class CLesson {
    public String title;
    public String copyright;
    public String amplitudeStatus;
    public boolean hasCurLesson;
    public boolean isCompleted;
    public Detail detail;
    public StarMeta starMeta;
    public Preview preview;
    public Album album;
    public Album.PurchaseButton purchaseButton;
    public Storybook storybook;
    public Share share;
    public List<Group> groupList = new ArrayList<>();

    /** Filled by initGroupList from groupList: groups by id and every sub lesson in list order. */
    public transient Map<String, Group> groupMap = new HashMap<>();
    public transient List<CSubLesson> subLessons = new ArrayList<>();

    /** Gives each sub lesson its group id and its index in subLessons, and maps groups by id. */
    public void initGroupList() {
        groupMap = new HashMap<>();
        subLessons = new ArrayList<>();
        if (groupList == null) groupList = new ArrayList<>();
        for (Group group : groupList) {
            if (group.id != null) groupMap.put(group.id, group);
            if (group.subs == null) group.subs = new ArrayList<>();
            for (CSubLesson sub : group.subs) {
                sub.groupId = group.id;
                sub.index = subLessons.size();
                subLessons.add(sub);
            }
        }
    }

    public static class Group {
        public String id;
        public String name;
        public String desc;
        public boolean isRequired;
        public List<CSubLesson> subs = new ArrayList<>();
    }

    public static class Preview {
        public String thumbnail;
        public String url;
    }

    public static class StarMeta {
        public String starImg;
        public String starName;
        public MoreLesson moreLesson;
    }

    public static class MoreLesson {
        public String target;
    }

    /** Colours and picture of the report and share cards. */
    public static class Share {
        public String bgColor;
        public String reportBgColor;
        public String bgImg;
        public Boolean showLogo;
    }

    public static class Storybook {
        public String tgt;
    }
}
