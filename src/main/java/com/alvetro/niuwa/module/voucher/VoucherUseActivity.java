package com.alvetro.niuwa.module.voucher;

import com.alvetro.niuwa.module.webview.InternalWebActivity;

/**
 * Runs coupon use pages entirely on behaviour inherited from InternalWebActivity.
 */
public class VoucherUseActivity extends InternalWebActivity {}
