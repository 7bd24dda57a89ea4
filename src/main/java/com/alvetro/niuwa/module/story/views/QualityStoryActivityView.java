/*
 * A view contract that adds nothing to BaseView.
 */
package com.alvetro.niuwa.module.story.views;

import com.alvetro.niuwa.common.base.BaseView;

public interface QualityStoryActivityView extends BaseView{

}
