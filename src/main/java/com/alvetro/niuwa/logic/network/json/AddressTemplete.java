/*
 * The has* checks let a screen tell which address fields the server filled. Each one is false when
 * data is missing or the field is null or empty, so callers need no null checks of their own.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

/**
 * Response wrapper of the user's delivery address.
 */
public class AddressTemplete {
    public int code;
    public Data data;

    /**
     * TextUtils.isEmpty treats null and "" the same, so a field sent as an empty string counts as
     * missing.
     */
    public boolean hasName() {
        return data != null && !TextUtils.isEmpty(data.name);
    }

    public boolean hasMobile() {
        return data != null && !TextUtils.isEmpty(data.tel);
    }

    public boolean hasRegion() {
        return data != null && !TextUtils.isEmpty(data.region);
    }

    public boolean hasAddr() {
        return data != null && !TextUtils.isEmpty(data.addr);
    }

    public boolean hasZip() {
        return data != null && !TextUtils.isEmpty(data.zip);
    }

    public boolean hasWechatId() {
        return data != null && !TextUtils.isEmpty(data.wechatid);
    }

    public static class Data {
        public String name;
        public String tel;
        public String region;
        public String addr;
        public String zip;
        public String wechatid;
    }
}
