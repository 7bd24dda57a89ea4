/*
 * Holds an ordered run of roadmap items and tells whether it opens with a header-tagged item or
 * closes with a footer-tagged one, comparing tags without regard to case.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.network.json.McTemplete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable {

    private static final long serialVersionUID = -9132949986406865732L;

    public static final String HEADER = "header";

    public static final String BODY = "body";

    public static final String FOOTER = "footer";

    private List<McTemplete.RoadmapBean> mRoadMaps = new ArrayList<McTemplete.RoadmapBean>();

    public boolean isGroupHeader() {
        if (CollectionUtils.isEmpty(mRoadMaps)) return false;
        McTemplete.RoadmapBean t = mRoadMaps.get(0);
        // A null tag yields false, since equalsIgnoreCase returns false for a null argument.
        return HEADER.equalsIgnoreCase(t.tag);
    }

    public boolean isGroupFooter() {
        if (CollectionUtils.isEmpty(mRoadMaps)) return false;
        McTemplete.RoadmapBean t = mRoadMaps.get(mRoadMaps.size() - 1);
        return FOOTER.equalsIgnoreCase(t.tag);
    }

    public void addData(McTemplete.RoadmapBean r) {
        mRoadMaps.add(r);
    }

    /**
     * Keeps the caller's list itself, so addData appends to it, and a null list makes both getters
     * return null.
     */
    public void setData(List<McTemplete.RoadmapBean> r) {
        mRoadMaps = r;
    }

    public McTemplete.RoadmapBean getGroupHeader() {
        // A group of one item returns that same item as both header and footer.
        if (mRoadMaps == null || mRoadMaps.size() == 0) return null;
        return mRoadMaps.get(0);
    }

    public McTemplete.RoadmapBean getGroupFooter() {
        if (mRoadMaps == null || mRoadMaps.size() == 0) return null;
        return mRoadMaps.get(mRoadMaps.size() - 1);
    }
}
