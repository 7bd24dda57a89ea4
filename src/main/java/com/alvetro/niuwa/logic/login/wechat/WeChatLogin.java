/*
 * Starts WeChat authorization and shows its result code. login builds and registers an IWXAPI for
 * the app id, then sends a SendAuth request with scope snsapi_userinfo and a random state. onResp
 * shows the error code as a long toast using the context saved by the last login; onReq ignores
 * every request type.
 */
package com.alvetro.niuwa.logic.login.wechat;

import android.content.Context;
import android.widget.Toast;

import com.alvetro.niuwa.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

public class WeChatLogin implements IWXAPIEventHandler {

    private static final String tag = "a";

    private IWXAPI api;

    private Context context;

    public void login(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, WXEntryActivity.WEI_XIN_LOGIN_APP_ID, false);
        api.registerApp(WXEntryActivity.WEI_XIN_LOGIN_APP_ID);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A fresh random int from SecureRandom, sent as a string on each call; it is not stored,
        // so the response's state is not compared.
        req.state = "" + new SecureRandom().nextInt();
        api.sendReq(req);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // errCode is read but not used; the toast reads baseResp.errCode again.
        int errCode = baseResp.errCode;

        Toast.makeText(context, String.valueOf(baseResp.errCode), Toast.LENGTH_LONG).show();
    }
}
