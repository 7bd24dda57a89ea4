/*
 * Callbacks the address form receives: confirmation of a saved address, and the saved address to
 * pre-fill.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.AddressTemplete;

public interface KeepAddressFragmentView extends BaseView {
    void onReportUserAddressSuccess();
    void updateUI(final AddressTemplete templete);
}
