/*
 * Models a lesson progress response holding a code plus the guavatar data and its coin values.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * LessonProgress
 */

public class LessonProgressTemplate {

    public Data data;
    public int code;

    @Override
    public String toString() {
        // Serializes this object back to JSON with a new Gson instance, so the printed form uses
        // the serialized key names, including guavatar_coins.
        return new Gson().toJson(this);
    }

    public static class Data {

        public Guavatar guavatar;

        /**
         * The JSON key guavatar_coins is bound to this field through the annotation.
         */
        @SerializedName("guavatar_coins")
        public GuavatarCoin currency;
    }
}
