/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/** Keeps the handlers by method name and runs them on the main thread. */
public abstract class BaseBridge {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract boolean dispatch(String jsMethod, String jsArg);

    public void subscribe(BridgeHandler handler) {
        handlers.put(handler.getName(), handler);
    }

    protected BridgeHandler findHandler(String jsMethod) {
        return jsMethod == null ? null : handlers.get(jsMethod);
    }

    protected void runTask(Runnable task) {
        mainHandler.post(task);
    }

    protected static class HandlerTask implements Runnable {
        private final BridgeHandler handler;
        private final Context context;
        private final String data;

        public HandlerTask(BridgeHandler handler, Context context, String data) {
            this.handler = handler;
            this.context = context;
            this.data = data;
        }

        @Override
        public void run() {
            handler.handle(context, data);
        }
    }
}
