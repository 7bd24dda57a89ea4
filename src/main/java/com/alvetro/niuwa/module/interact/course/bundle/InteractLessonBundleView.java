/*
 * Callbacks the bundle presenter uses to report either a failed or empty load, or the loaded
 * template.
 */
package com.alvetro.niuwa.module.interact.course.bundle;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.InteractLessonBundleTemplete;

public interface InteractLessonBundleView extends BaseView {
    void showErrorView();
    void onRequestSuccess(InteractLessonBundleTemplete templete);
}
