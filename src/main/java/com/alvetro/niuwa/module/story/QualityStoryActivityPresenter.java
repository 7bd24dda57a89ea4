/*
 * Presenter with no members of its own; all behaviour comes from BasePresenter.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;

public class QualityStoryActivityPresenter extends BasePresenter<QualityStoryActivityView> {
}
