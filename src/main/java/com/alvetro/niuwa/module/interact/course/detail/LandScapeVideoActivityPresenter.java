/*
 * Presenter for the landscape video activity that adds nothing to BasePresenter.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import com.alvetro.niuwa.common.base.BasePresenter;

public class LandScapeVideoActivityPresenter  extends BasePresenter<LandScapeVideoActivityUI>{
}
