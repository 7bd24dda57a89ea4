package com.alvetro.niuwa.module.pingplusplus;

import com.alvetro.niuwa.logic.network.json.CouponListTemplate;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;

@Metadata(
    mv = {1, 1, 13},
    bv = {1, 0, 3},
    k = 1,
    d1 = {"\u0000\u0018\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0000\n\u0002\u0010\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\bf\u0018\u00002\u00020\u0001J\u0010\u0010\u0002\u001a\u00020\u00032\u0006\u0010\u0004\u001a\u00020\u0005H&J\b\u0010\u0006\u001a\u00020\u0003H&\u00a8\u0006\u0007"},
    d2 = {"Lcom/alvetro/niuwa/module/pingplusplus/PayVoucherListener;", "", "onChoose", "", "id", "Lcom/alvetro/niuwa/logic/network/json/CouponListTemplate$Data;", "onDontUse", "app_release"}
)
public abstract interface PayVoucherListener {

    public abstract void onChoose(@NotNull CouponListTemplate.Data id);

    public abstract void onDontUse();
}
