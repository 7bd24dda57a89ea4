/*
 * Stand-in for the Tencent Cloud SOE speech-scoring SDK (com.tencent.cloud.soe, not served by any
 * registry): scoring runs in Tencent's cloud, which is not reachable from this host, so a
 * recording ends at once with a final error to the callback and no score.
 */
package com.tencent.cloud.soe.model;

public class SOEError {
    public final String code;
    public final String message;

    public SOEError(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
