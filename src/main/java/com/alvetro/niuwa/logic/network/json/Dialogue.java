package com.alvetro.niuwa.logic.network.json;

/**
 * A recorded line of a native game: id, recording and score.
 */
public class Dialogue {
    public String id;
    public String audio;
    public int score;
}
