/*
 * Presenter for PurchasedGoodsActivity with no behaviour beyond BasePresenter.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import com.alvetro.niuwa.common.base.BasePresenter;

public class PurchasedGoodsPresenter extends BasePresenter<PurchasedGoodsView> {
}
