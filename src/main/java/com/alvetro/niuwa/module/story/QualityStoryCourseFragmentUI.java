/*
 * Callbacks the story course presenter drives with load-more and refresh outcomes, plus hooks to
 * show a bundle and retitle the top bar.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.QualityStoryLessonTemplete;
import com.alvetro.niuwa.logic.network.json.ShowBundleTemplate;

public interface QualityStoryCourseFragmentUI extends BaseView {
    //加载更多失败
    void onLoadMoreFailed();
    //加载更多成功
    void onLoadMoreSuccess(QualityStoryLessonTemplete qtlt);

    //刷新失败
    void onRefreshNewFailed();
    //刷新成功
    void onRefreshNewSuccess(QualityStoryLessonTemplete qtlt);

    void showBundle(ShowBundleTemplate sbt);

    void refreshTopBarTitle(String title);
}
