/*
 * Gson model of a response with a status code and a data object whose fields map onto short JSON
 * keys. Both levels are Serializable, so the parsed result can be stored or passed along as a
 * whole.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShanYanTemplete implements Serializable {

    private static final long serialVersionUID = 2327986788861311268L;


    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public DataBean data;

    public static class DataBean implements Serializable {

        /**
         * The JSON key _id maps to id; every other field here uses its own name as its key.
         */
        @SerializedName("_id")
        public String id;
        @SerializedName("u")
        public String u;
        @SerializedName("tts")
        public String tts;
        @SerializedName("mobile")
        public String mobile;
        @SerializedName("nick")
        public String nick;
        @SerializedName("guaid")
        public String guaid;
        @SerializedName("ava")
        public String ava;
        @SerializedName("typ")
        public String typ;
        @SerializedName("tok")
        public String tok;
        @SerializedName("cts")
        public String cts;
        /**
         * Parsed as a list of strings; when the key is missing the list stays null.
         */
        @SerializedName("b")
        public List<String> b;

        @SerializedName("city")
        public String city;
    }
}
