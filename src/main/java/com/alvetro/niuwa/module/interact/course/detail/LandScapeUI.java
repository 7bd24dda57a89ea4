/*
 * View interface that declares no members beyond those of BaseView.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import com.alvetro.niuwa.common.base.BaseView;

public interface LandScapeUI extends BaseView {
}
