/*
 * Stand-in for Shanyan one-tap login (com.chuanglan.shanyan_sdk, not served by any registry): the
 * carrier sign-in service is not reachable from this host, so the phone number can never be
 * fetched and the app falls back to its other sign-in ways.
 */
package com.chuanglan.shanyan_sdk;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    /** The answer when the carrier's service can't be reached: no phone number. */
    private static final int CODE_NO_PHONE_INFO = 1023;
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private OneKeyLoginListener loginListener;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        if (listener != null) {
            listener.getPhoneInfoStatus(CODE_NO_PHONE_INFO, "{\"message\":\"carrier service not reachable\"}");
        }
    }

    public void setOneKeyLoginListener(int timeOutSeconds, OneKeyLoginListener listener) {
        this.loginListener = listener;
    }

    /** The sign-in page needs the phone number, which was never fetched. */
    public void openLoginAuth(boolean finishOnLogin) {
        if (loginListener != null) {
            loginListener.getOneKeyLoginStatus(CODE_NO_PHONE_INFO, "{\"message\":\"no phone number\"}");
        }
    }

    public void removeAllListener() {
        loginListener = null;
    }

    public void finishAuthActivity() {
    }
}
