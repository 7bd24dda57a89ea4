/*
 * Serializable record of one finished section, filled by Gson with type, scores, texts and a list
 * of nested sub-sections.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SectionCompleteTemplete implements Serializable {
    private static final long serialVersionUID = 5013863176570311926L;

    /**
     * Type, Score and SectionID accept either the capitalized or the lower-case key. The other
     * annotated fields match only their capitalized key, and result, realScore, url and subs match
     * their own field names.
     */
    @SerializedName(value = "Type", alternate = "type")
    public String type;
    @SerializedName(value = "Score", alternate = "score")
    public int score;
    @SerializedName(value = "SectionID", alternate = "sectionID")
    public String sectionID;
    @SerializedName("Guide")
    public String guide;
    @SerializedName("Content")
    public String content;
    @SerializedName("Skill")
    public String skill;
    @SerializedName("Timeout")
    public String timeout;
    @SerializedName("EndRecording")
    public String endRecording;
    public int result;

    public int realScore;

    public String url;

    public List<SubSectionTemplate> subs;

}
