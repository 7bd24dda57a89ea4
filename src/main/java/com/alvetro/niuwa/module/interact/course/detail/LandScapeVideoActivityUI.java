/*
 * View contract for the landscape video activity, with no members beyond BaseView.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import com.alvetro.niuwa.common.base.BaseView;

public interface LandScapeVideoActivityUI extends BaseView{
}
