package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BaseView;

/**
 * The address screen's host (KeepAddressActviity); the form itself is KeepAddressFragment.
 */
public interface KeepAddressActivityView extends BaseView {
}
