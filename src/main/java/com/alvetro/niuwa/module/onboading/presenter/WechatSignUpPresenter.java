/*
 * Presenter for WechatSignUpView that adds nothing beyond BasePresenter.
 */
package com.alvetro.niuwa.module.onboading.presenter;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.module.onboading.view.WechatSignUpView;

public class WechatSignUpPresenter extends BasePresenter<WechatSignUpView> {

}
