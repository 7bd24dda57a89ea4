/*
 * A Gson model of a response holding a code and a data object with a list of albums. Each album
 * carries text fields, three int counts and an optional label, whose bgColor and text also come
 * from the JSON.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AlbumTemplete implements Serializable {

    /**
     * code : 0
     * data : {"albums":[{"desc":"啊啊啊啊啊啊啊啊啊啊啊","ttl":"阿斯顿山东","includes":["bk_18"],"_id":"al_1","all":10,"has":10,"completedCnt":10,"target":"show-al_1"},{"desc":"呵呵呵呵呵","ttl":"啊啊啊啊啊啊","includes":["bk_18","bk_10"],"_id":"al_2","all":2,"has":2,"completedCnt":0,"target":"show-al_2","label":{"bgColor":"#ff0000","text":"即将过期"}}]}
     */

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public DataBean data;

    public static class DataBean {
        @SerializedName("albums")
        public List<AlbumsBean> albums;

        public static class AlbumsBean {
            /**
             * desc : 啊啊啊啊啊啊啊啊啊啊啊
             * ttl : 阿斯顿山东
             * includes : ["bk_18"]
             * _id : al_1
             * all : 10
             * has : 10
             * completedCnt : 10
             * target : show-al_1
             * label : {"bgColor":"#ff0000","text":"即将过期"}
             */

            @SerializedName("desc")
            public String desc;
            /**
             * thmb is mapped but absent from the sample above, so it stays null when a response
             * leaves the key out.
             */
            @SerializedName("thmb")
            public String thmb;
            @SerializedName("ttl")
            public String ttl;
            @SerializedName("_id")
            public String id;
            /**
             * all, has and completedCnt are ints. A missing key leaves them at 0, for example an
             * album sent with no "has" reads as has 0.
             */
            @SerializedName("all")
            public int all;
            @SerializedName("has")
            public int has;
            @SerializedName("completedCnt")
            public int completedCnt;
            @SerializedName("target")
            public String target;
            /**
             * Optional: the first sample album has no label, so this field stays null and readers
             * must check it before reading bgColor or text.
             */
            @SerializedName("label")
            public LabelBean label;

            public static class LabelBean {
                /**
                 * bgColor : #ff0000
                 * text : 即将过期
                 */

                @SerializedName("bgColor")
                public String bgColor;
                @SerializedName("text")
                public String text;
            }
        }
    }
}
