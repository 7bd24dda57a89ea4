/*
 * Presenter bound to BabyBirthdayFragment that adds nothing beyond BasePresenter.
 */
package com.alvetro.niuwa.module.onboading.presenter;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.module.onboading.fragment.BabyBirthdayFragment;

public class BabyBirthdayPresenter extends BasePresenter<BabyBirthdayFragment> {
}
