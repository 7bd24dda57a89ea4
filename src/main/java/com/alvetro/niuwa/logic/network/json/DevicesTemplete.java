/*
 * Models a devices response: a code plus a data part listing devices and a count of remaining
 * removals, with SerializedName fixing each JSON key so field renames do not change the mapping.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DevicesTemplete implements Serializable {

    private static final long serialVersionUID = 836654402593827796L;

    public static class Data {
        public static class DevicesBean {
            public boolean isCurrent;
            /**
             * The JSON key _id fills id; isCurrent has no annotation, so Gson matches it by its
             * field name.
             */
            @SerializedName("_id")
            public String id;
            @SerializedName("deviceType")
            public String deviceType;
        }
        @SerializedName("devices")
        public List<DevicesBean> devices;
        @SerializedName("remainRemoveChance")
        public int remainRemoveChance;
    }
    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public Data data;
}
