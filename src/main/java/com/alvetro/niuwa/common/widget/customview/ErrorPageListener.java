package com.alvetro.niuwa.common.widget.customview;

/** Taps on the error page that {@link SuperView} shows. */
public interface ErrorPageListener {
    void onRefreshButtonClick();

    void onErrorPageBackBtnClick();
}
