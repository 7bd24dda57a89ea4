/*
 * Acts as an AndServer request handler whose handle step logs the mobile game's index page URL,
 * composed once from the configured game host and the /web-mobile/index.html path.
 */
package com.alvetro.niuwa.module.LocalServer.handler;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.alvetro.log.JlglLog;
import com.yanzhenjie.andserver.RequestHandler;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public class RequestGameHandler implements RequestHandler {

    // The system property "niuwa.gameHost" replaces the LAN game host (the start command and tests set it).
    private static final String MOBILE_INDEX_HTML = System.getProperty("niuwa.gameHost", "http://192.168.99.218:8080") + "/web-mobile/" + "index.html";

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public RequestGameHandler() {
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void handle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext) throws HttpException, IOException {
        // The URL is a static final value fixed when the class loads, so setting the system
        // property later does not change what is logged.
        JlglLog.logInfo("ServerStatusReceiver", "url:%s", MOBILE_INDEX_HTML);
    }
}
