package com.alvetro.niuwa.logic.network.json;

/**
 * A sub-section result of a native game: ids, recording address and score.
 */
public class SubSectionTemplate {
    public String sectionID;
    public String subSectionID;
    public String url;
    public int score;
}
