package com.alvetro.niuwa.module.test.ui.entrancetest;

/**
 * One entrance-test report of a baby (an item of ReportTemplate's list), and the states the
 * entrance test can be in for the current baby.
 */
public class Report {

    public enum State {
        HasNotTested, CheckTheResult, TryAgain, NA
    }

    public int id;
    public String createAtTime;
    public String recommendLevel;

    public int getId() {
        return id;
    }

    public String getCreateAtTime() {
        return createAtTime;
    }

    public String getRecommendLevel() {
        return recommendLevel;
    }
}
