/*
 * Callbacks the presenter uses to push loaded course data and request outcomes to the screen, and
 * to get its SuperView.
 */
package com.alvetro.niuwa.module.qualitycourse;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.common.widget.customview.SuperView;
import com.alvetro.niuwa.logic.network.json.CourseRecommendTemplate;

public interface QualityCourseView extends BaseView {


    void requestFailed();

    void requestSuccess();

    SuperView getSuperView();

    void updateRecommendListData(CourseRecommendTemplate template);

}
