/*
 * Maps the speaking-card reply; hasSentences() checks in one call that data, its list and at least
 * one sentence exist before anything indexes them.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Response wrapper of speaking cards: the sentences with picture, sound and last score.
 */
public class SpeakCardModelTemplete {
    public int code;
    public Data data;

    public boolean hasSentences() {
        return data != null && data.sentences != null && !data.sentences.isEmpty();
    }

    public static class Data {
        public ArrayList<SpeakSentence> sentences;
    }

    public static class SpeakSentence {
        public String _id;
        public String word;
        public String cword;
        public String pic;
        public String clr;
        public String audio;
        public String audiourl;
        /**
         * The last score is kept as a string, not a number.
         */
        public String score;
    }
}
