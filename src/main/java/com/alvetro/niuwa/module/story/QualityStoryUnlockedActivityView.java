/*
 * Callbacks the unlock presenter makes after a scan reply: open the lesson, then close.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BaseView;

public interface QualityStoryUnlockedActivityView extends BaseView {

    public void reportStoryScanSuccess();

    public void exit();

}
