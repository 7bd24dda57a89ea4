/*
 * Stand-in for the missing parts of the Youzan store SDK (com.youzan.androidsdk, not served by
 * any registry; the JS bridge handlers in src/main/java are the in-tree part).
 */
package com.youzan.androidsdk.basic.web.jsbridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the script that gives the page one function per registered method; each call reaches
 * the bridge object as a JSON message {method, types, args} (see JsCallMessage).
 */
public abstract class BaseJsRegistry {
    private final List<String> methods = new ArrayList<>();

    protected abstract void registerMethods();

    protected abstract String getBridgeName();

    protected void addMethod(String name) {
        methods.add(name);
    }

    public String buildScript() {
        methods.clear();
        registerMethods();
        StringBuilder script = new StringBuilder("javascript:(function(){var b=window.")
                .append(getBridgeName()).append(";if(!b)return;window.YouzanJSBridge=window.YouzanJSBridge||{};");
        for (String method : methods) {
            script.append("window.YouzanJSBridge['").append(method).append("']=function(a){b.call(JSON.stringify(")
                    .append("{method:'").append(method).append("',types:[typeof a],args:[a]}));};");
        }
        return script.append("})();").toString();
    }
}
