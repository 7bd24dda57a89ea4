package com.alvetro.niuwa.module.NewRoadMap;

/**
 * Reports only the position where a scroll settles, never the positions passed on the way.
 */
public interface ScrollCallBack {
    /**
     * Called when scrolling comes to rest.
     *
     * @param index position the scroll settled on
     */
    void onScrollIdle(int index);
}
