package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

/**
 * Response wrapper of a WeChat QR code address.
 */
public class QrCodeUrlTemplete {
    public int code;
    public Data data;

    public boolean hasUrl() {
        return data != null && !TextUtils.isEmpty(data.qr_url);
    }

    public static class Data {
        public String qr_url;
    }
}
