/*
 * Callbacks through which the presenter hands request results to the fragment; a null getCourseCat
 * makes the presenter skip requests.
 */
package com.alvetro.niuwa.module.qualitycourse;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.CourseDetailTemplete;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;

public interface InteractCourseUI extends BaseView {

    //刷新完成，更新UI
    void onRefreshNewSuccess(CourseDetailTemplete CourseDetailTemplete);

    void onRefreshNewFailed();

    //加载更多完成，更新UI
    void onLoadMoreSuccess(CourseDetailTemplete CourseDetailTemplete);

    void onLoadMoreFailed();

    CourseEntranceTemplete.CourseCat getCourseCat();
}
