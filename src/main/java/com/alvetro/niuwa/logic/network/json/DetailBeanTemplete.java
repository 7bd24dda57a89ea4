/*
 * Holds the result of one scored section, including per-reading details and dialogue lines, and is
 * Serializable with a fixed serialVersionUID so stored instances keep loading after compatible
 * edits.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class DetailBeanTemplete implements Serializable {
    private static final long serialVersionUID = -2391790538905916856L;

    public String sectionid;// 课程doc的id
    public String content;// 描述
    public int score;// 分数
    public String url;
    public String skill;// 技能
    public List<RecordTemplete.Details> detail;// 每次朗读内容明细
    public int realscore;// 实际分数
    public List<Dialogue> dialogue;// 对话

    /**
     * Returns the whole object as JSON via a new Gson, so the nested detail and dialogue lists
     * appear in the text too.
     */
    @Override
    public String toString()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
