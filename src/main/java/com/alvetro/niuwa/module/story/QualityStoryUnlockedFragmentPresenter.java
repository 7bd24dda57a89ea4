/*
 * Presenter for the unlock fragment, with no members of its own.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;

public class QualityStoryUnlockedFragmentPresenter extends BasePresenter<QualityStoryUnlockedFragmentView> {
}
