/*
 * A Gson-mapped holder. Its id and type fields are read from and written to the capitalised JSON
 * keys "ID" and "Type".
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AbandonedStatus implements Serializable {
    @SerializedName("ID")
    public String id;
    @SerializedName("Type")
    public String type;
}
