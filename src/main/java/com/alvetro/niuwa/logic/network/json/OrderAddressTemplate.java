/*
 * Holds one order's delivery address as flat string fields, tied to the order by oid, and
 * implements Serializable with a fixed serialVersionUID.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class OrderAddressTemplate implements Serializable{

    private static final long serialVersionUID = -3272008704860340257L;

    public String addr;
    public String name;
    public String region;
    public String tel;
    public String oid;
    public String zip;
}
