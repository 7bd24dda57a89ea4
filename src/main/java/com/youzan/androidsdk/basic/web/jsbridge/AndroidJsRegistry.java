/*
 * Declares the bridge that page JavaScript sees as androidJS, with the methods webReady,
 * returnShareData and getUserInfo.
 */
package com.youzan.androidsdk.basic.web.jsbridge;

public final class AndroidJsRegistry extends BaseJsRegistry {
    @Override
    protected void registerMethods() {
        addMethod("webReady");
        addMethod("returnShareData");
        addMethod("getUserInfo");
    }

    @Override
    protected String getBridgeName() {
        return "androidJS";
    }
}
