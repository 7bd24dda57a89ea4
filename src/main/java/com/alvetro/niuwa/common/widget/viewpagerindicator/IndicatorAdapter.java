package com.alvetro.niuwa.common.widget.viewpagerindicator;

/** What a page indicator shows for each page: its text, a count and an icon. */
public interface IndicatorAdapter {
    int getCount();

    String getResStr(int index);

    int getCnt(int pageIndex);

    int getIconResId(int index);
}
