/*
 * Presenter with no members of its own, typed to KeepAddressActivityView through BasePresenter.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BasePresenter;

public class KeepAddressPresenter extends BasePresenter<KeepAddressActivityView> {
}
