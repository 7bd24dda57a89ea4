/*
 * View type for InteractActivity; it adds no methods to BaseView.
 */
package com.alvetro.niuwa.module.qualitycourse;

import com.alvetro.niuwa.common.base.BaseView;

public interface InteractView extends BaseView {
}
