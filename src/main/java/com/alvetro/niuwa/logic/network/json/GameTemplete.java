/*
 * Models a game response with a code and a data bean holding a key, package names, a url and tips
 * split into native and cocos lists. The two has-methods let callers test for tips without walking
 * the nullable chain themselves.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;
import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class GameTemplete implements Serializable {

    private static final long serialVersionUID = 9445320157395485L;

    /**
     * True only when data, data.tips and the native list are all present and CollectionUtils does
     * not report the list as empty; hasCocosTips applies the same checks to the cocos list.
     */
    public boolean hasNativeTips() {
        return data != null && data.tips != null && !CollectionUtils.isEmpty(data.tips.nativeTips);
    }

    public boolean hasCocosTips() {
        return data != null && data.tips != null && !CollectionUtils.isEmpty(data.tips.cocosTips);
    }

    public static class Tips implements Serializable {

        private static final long serialVersionUID = -8114264085406901212L;

        /**
         * native is a Java keyword, so the JSON key is mapped onto nativeTips.
         */
        @SerializedName("native")
        public ArrayList<String> nativeTips;
        @SerializedName("cocos")
        public ArrayList<String> cocosTips;
    }

    public static class DataBean implements Serializable {

        private static final long serialVersionUID = -8114264085406981212L;

        public String            key;
        public ArrayList<String> packages;
        public Tips              tips;
        public String            url;
    }

    public int      code;
    public DataBean data;
}
