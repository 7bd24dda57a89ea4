/*
 * Stand-in for Shanyan one-tap login (com.chuanglan.shanyan_sdk, not served by any registry): the
 * carrier sign-in service is not reachable from this host, so the phone number can never be
 * fetched and the app falls back to its other sign-in ways.
 */
package com.chuanglan.shanyan_sdk.listener;

import android.content.Context;
import android.view.View;

public interface ShanYanCustomInterface {
    void onClick(Context context, View view);
}
