/*
 * Callbacks through which HotSubjectPresenter reports refresh and load-more results, reads the
 * channel ID, and asks for the list header.
 */
package com.alvetro.niuwa.module.hotsubject;

import com.alvetro.niuwa.common.base.BaseView;

import java.util.ArrayList;

public interface HotSubjectUI extends BaseView {
    void onRefreshNewSuccess(ArrayList<Object> data);

    void onRefreshNewFailed();

    void onLoadMoreSuccess(ArrayList<Object> data);

    void onLoadMoreFailed();

    String getChannelID();

    void addListHeaderView();
}
