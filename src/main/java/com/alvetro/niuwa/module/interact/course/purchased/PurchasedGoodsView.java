/*
 * Empty view contract implemented by PurchasedGoodsActivity and PurchasedCoursesFragment.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import com.alvetro.niuwa.common.base.BaseView;

public interface PurchasedGoodsView extends BaseView {
}
