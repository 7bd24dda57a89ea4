/*
 * Stand-in for the Tencent Cloud SOE speech-scoring SDK (com.tencent.cloud.soe, not served by any
 * registry): Tencent's cloud is not reachable from this host, so TencentSOE records and scores a take
 * on the device by a plain loudness measure (see TencentSOE).
 */
package com.tencent.cloud.soe.model;

import java.util.List;

/** The score of a recording: the whole sentence and each word. */
public class TransmitOralProcessResponse {
    public Response response;

    public static class Response {
        public SOEError error;
        public float pronAccuracy;
        public float pronFluency;
        public float pronCompletion;
        public List<Word> words;
    }

    public static class Word {
        public String word;
        public float pronAccuracy;
        public int matchTag;
    }
}
