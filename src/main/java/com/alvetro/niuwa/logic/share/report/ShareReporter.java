package com.alvetro.niuwa.logic.share.report;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.request.RequestBodies;
import com.google.gson.JsonObject;

import rx.schedulers.Schedulers;

/**
 * Tells the server that a share went out: what was shared (id, type, category, age, title), to which
 * platform, from which screen, with up to three extra values.
 */
public class ShareReporter {

    private static final String TAG = "ShareReporter";

    public static void reportShareComplete(String pid, int type, int platform, String cat, String age, String title,
                                           String source, String extra1, String extra2, String extra3) {
        JsonObject body = new JsonObject();
        body.addProperty("pid", pid);
        body.addProperty("type", type);
        body.addProperty("platform", platform);
        body.addProperty("cat", cat);
        body.addProperty("age", age);
        body.addProperty("title", title);
        body.addProperty("source", source);
        body.addProperty("extra1", extra1);
        body.addProperty("extra2", extra2);
        body.addProperty("extra3", extra3);
        ApiClient.getInstance().getApiService().postShareResult(RequestBodies.createJsonBody(body.toString()))
                .subscribeOn(Schedulers.io())
                .subscribe(result -> JlglLog.logDebug(TAG, "share reported"),
                        e -> JlglLog.logWarnWithThrowable(TAG, "share report failed", e));
    }
}
