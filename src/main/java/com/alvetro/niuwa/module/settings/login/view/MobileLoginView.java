/*
 * Marker contract for the mobile login view, adding nothing to BaseView.
 */
package com.alvetro.niuwa.module.settings.login.view;

import com.alvetro.niuwa.common.base.BaseView;

public interface MobileLoginView extends BaseView{


}
