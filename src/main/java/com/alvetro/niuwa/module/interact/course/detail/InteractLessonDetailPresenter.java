/*
 * Presenter for the lesson detail activity that adds nothing to BasePresenter.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import com.alvetro.niuwa.common.base.BasePresenter;

public class InteractLessonDetailPresenter extends BasePresenter<InteractLessonDetailUI>{
}
