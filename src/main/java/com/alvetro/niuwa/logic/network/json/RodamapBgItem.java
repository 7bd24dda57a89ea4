/*
 * List entry for a multi-type adapter that carries one background value and reports view type 0
 * from getItemType.
 */
package com.alvetro.niuwa.logic.network.json;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class RodamapBgItem implements MultiItemEntity ,Serializable{

     public static final int item = 0;

    public int bg;

    public RodamapBgItem(int bg) {
        this.bg = bg;
    }

    @Override
    public int getItemType() {
        return item;
    }
}
