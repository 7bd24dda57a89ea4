package com.alvetro.niuwa.module.SuperRoadMap;

import com.alvetro.niuwa.common.base.BasePresenter;

/**
 * Presenter of {@link CoursePlanActivity}; the activity does its own requests, so this only holds
 * the attached view.
 */
public class CoursePlanPresenter extends BasePresenter<CoursePlanView> {
}
