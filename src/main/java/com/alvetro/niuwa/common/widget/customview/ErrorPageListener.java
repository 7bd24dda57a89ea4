package com.alvetro.niuwa.common.widget.customview;

/**
 * The buttons of a {@link SuperView}'s error page.
 */
public interface ErrorPageListener {

    void onRefreshButtonClick();

    void onErrorPageBackBtnClick();
}
