package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Response wrapper of a flash-card set.
 */
public class FlashCardTemplate {
    public int code;
    public Data data;

    public static class Data {
        public String rid;
        public ArrayList<FlashCardModel> cards;
    }
}
