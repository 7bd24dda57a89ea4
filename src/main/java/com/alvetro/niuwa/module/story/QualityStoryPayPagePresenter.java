/*
 * Declares the purchase page's presenter, with no members beyond those of BasePresenter.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;

public class QualityStoryPayPagePresenter extends BasePresenter<QualityStoryActivityView> {
}
