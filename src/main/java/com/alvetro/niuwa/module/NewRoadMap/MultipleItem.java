/*
 * One row of a roadmap list with several row kinds. The kind is fixed at construction and reported
 * through getItemType so the list can pick a layout, and the content is whatever the row shows.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.alvetro.niuwa.module.SuperRoadMap.SuperRoadMapItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultipleItem<T> implements MultiItemEntity {
    public static final int NORMAL = 1;
    public static final int CURRENT = 2;
    public static final int DIVIDER = 4;
    public static final int HEADER = 5;

    private int itemType;
    private T content;
    /**
     * Null until setReview is called.
     */
    private SuperRoadMapItem.DataBean.Review review;

    public MultipleItem(int itemType, T t) {
        this.itemType = itemType;
        this.content = t;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public T getContent() {
        return content;
    }

    /** The unit review a review node of the super roadmap opens. */
    public SuperRoadMapItem.DataBean.Review getReview() {
        return review;
    }

    public void setReview(SuperRoadMapItem.DataBean.Review review) {
        this.review = review;
    }
}
