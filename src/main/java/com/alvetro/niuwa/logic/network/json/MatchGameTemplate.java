package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Response wrapper of a matching game: its questions, each with answer cards, the correct one, and
 * the question word in English and Chinese with its audio.
 */
public class MatchGameTemplate {
    public int code;
    public Data data;

    public static class Data {
        public ArrayList<QuestionsPart> questions;
    }

    public static class QuestionsPart {
        public ArrayList<FlashCardModel> answers;
        public FlashCardModel correct;
        public String eq;
        public String cq;
        public String audiourl;
    }
}
