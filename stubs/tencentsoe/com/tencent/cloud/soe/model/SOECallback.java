/*
 * Stand-in for the Tencent Cloud SOE speech-scoring SDK (com.tencent.cloud.soe, not served by any
 * registry): Tencent's cloud is not reachable from this host, so TencentSOE records and scores a take
 * on the device by a plain loudness measure (see TencentSOE).
 */
package com.tencent.cloud.soe.model;

public interface SOECallback {
    void onInitSuccess(InitOralProcessResponse response);

    void onTransmitSuccess(int index, int isEnd, TransmitOralProcessResponse response);

    void onError(SOEError error, int isEnd);
}
