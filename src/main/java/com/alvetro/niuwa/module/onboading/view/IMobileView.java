/*
 * View contract receiving phone-validation errors, the move to code validation, and exit.
 */
package com.alvetro.niuwa.module.onboading.view;

import com.alvetro.niuwa.common.base.BaseView;

public interface IMobileView extends BaseView {
    void onRequestValidateError(String msg);
    void gotoValidateCode(String phone);
    void exit();
}
