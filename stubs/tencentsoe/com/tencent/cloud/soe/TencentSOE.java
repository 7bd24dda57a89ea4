/*
 * Stand-in for the Tencent Cloud SOE speech-scoring SDK (com.tencent.cloud.soe, not served by any
 * registry): scoring runs in Tencent's cloud, which is not reachable from this host, so a
 * recording ends at once with a final error to the callback and no score.
 */
package com.tencent.cloud.soe;

import com.tencent.cloud.soe.model.SOECallback;
import com.tencent.cloud.soe.model.SOEError;

public class TencentSOE {
    private SOECallback callback;

    private TencentSOE() {
    }

    public static TencentSOE newInstance(String secretId, String secretKey) {
        return new TencentSOE();
    }

    public TencentSOE setRootUrl(String url) {
        return this;
    }

    public TencentSOE setRegion(String region) {
        return this;
    }

    public TencentSOE setSoeAppId(String appId) {
        return this;
    }

    public TencentSOE setRefText(String refText) {
        return this;
    }

    public TencentSOE setEvalMode(int mode) {
        return this;
    }

    public TencentSOE setWorkMode(int mode) {
        return this;
    }

    public TencentSOE setScoreCoeff(float coeff) {
        return this;
    }

    public TencentSOE setVoiceFileType(int type) {
        return this;
    }

    public TencentSOE setIsLongLifeSession(int longLife) {
        return this;
    }

    public TencentSOE setTextMode(int mode) {
        return this;
    }

    public TencentSOE setCallBack(SOECallback callback) {
        this.callback = callback;
        return this;
    }

    public TencentSOE setPath(String path) {
        return this;
    }

    public void startFrameRecord() {
        if (callback != null) {
            callback.onError(new SOEError("NetworkError", "scoring service not reachable"), 1);
        }
    }

    public void stopFrameRecord() {
    }

    public boolean isFrameRecording() {
        return false;
    }

    public void release() {
        callback = null;
    }
}
