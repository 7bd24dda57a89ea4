/*
 * Marker view type for WechatSignUpPresenter; it declares nothing beyond BaseView.
 */
package com.alvetro.niuwa.module.onboading.view;

import com.alvetro.niuwa.common.base.BaseView;

public interface WechatSignUpView extends BaseView {
}
