/*
 * View contract for the unlock fragment, adding nothing to BaseView.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BaseView;

public interface QualityStoryUnlockedFragmentView extends BaseView {
}
