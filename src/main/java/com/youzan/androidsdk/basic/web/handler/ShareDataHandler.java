/*
 * Parses the data of a share call as a JSON object and passes it, wrapped in ShareData, to the
 * subclass's onShareData.
 */
package com.youzan.androidsdk.basic.web.handler;

import com.youzan.androidsdk.basic.web.jsbridge.JsContext;
import com.youzan.androidsdk.model.share.ShareData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public abstract class ShareDataHandler extends JsHandler {
    /**
     * Share callback
     *
     * @param jsContext A context.
     * @param shareInfo Share data
     */
    public abstract void onShareData(JsContext jsContext, ShareData shareInfo);

    @Override
    public final void handleRequest(JsContext jsContext, String data) {
        try {
            JSONObject shareData = new JSONObject(data);
            onShareData(jsContext, new ShareData(shareData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "returnShareData";
    }
}
