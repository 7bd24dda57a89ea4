/*
 * Presenter for InteractActivity that adds nothing to BasePresenter.
 */
package com.alvetro.niuwa.module.qualitycourse;

import com.alvetro.niuwa.common.base.BasePresenter;

public class InteractPresenter extends BasePresenter<InteractView> {
}
