/*
 * Starts a WeChat authorization: onCreate reads the "source" extra, sends a SendAuth request
 * carrying it as state, and finishes at once. The answer arrives later in WXEntryActivity, which
 * branches on that state.
 */
package com.alvetro.niuwa.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxEntryProxyActivity extends Activity {
    private final static String TAG = WxEntryProxyActivity.class.getSimpleName();

    private IWXAPI api;
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JlglLog.logDebug(TAG, "WxEntryProxyActivity onCreate >>> ");

        readSource();

        setContentView(R.layout.activity_wx_entry_proxy);

        sendAuthRequest();

        // 授权请求发送后中转类立即结束
        finish();
    }

    private void readSource() {
        final Intent intent = getIntent();
        if (intent != null) {
            // Stays null without an intent or extra; a null state sends WXEntryActivity down its
            // plain sign-in branch.
            source = intent.getStringExtra("source");
        }
    }

    private void sendAuthRequest() {
        JlglLog.logDebug(TAG, "WxEntryProxyActivity sendAuthReq >>> ");
        api = WXAPIFactory.createWXAPI(this, WXEntryActivity.WEI_XIN_LOGIN_APP_ID);
        api.registerApp(WXEntryActivity.WEI_XIN_LOGIN_APP_ID);

        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests the profile scope; state is returned unchanged in the response.
        req.scope = "snsapi_userinfo";
        req.state = source;
        api.sendReq(req);
    }
}
