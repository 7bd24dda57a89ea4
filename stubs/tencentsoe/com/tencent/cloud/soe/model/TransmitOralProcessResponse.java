/*
 * Stand-in for the Tencent Cloud SOE speech-scoring SDK (com.tencent.cloud.soe, not served by any
 * registry): scoring runs in Tencent's cloud, which is not reachable from this host, so a
 * recording ends at once with a final error to the callback and no score.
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
