/*
 * Stand-in for the missing parts of the talmetec analytics SDK (com.talmetec.sdk, not served by
 * any registry; its Api classes are in src/main/java): holds the one SdkCore, made on first use.
 */
package com.talmetec.sdk;

final class SdkHolder {
    static final SdkCore instance = new SdkCore((byte) 0);

    private SdkHolder() {
    }
}
