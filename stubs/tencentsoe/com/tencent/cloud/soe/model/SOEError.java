/*
 * Stand-in for the Tencent Cloud SOE speech-scoring SDK (com.tencent.cloud.soe, not served by any
 * registry): Tencent's cloud is not reachable from this host, so TencentSOE records and scores a take
 * on the device by a plain loudness measure (see TencentSOE).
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
