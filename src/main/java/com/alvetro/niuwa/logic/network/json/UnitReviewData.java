package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

/**
 * Extends Lessons with a unit description and a TestReport holding one int score.
 */
public class UnitReviewData extends Lessons {
    public String unitDesc;
    public TestReport testReport;

    public static class TestReport implements Serializable {
        public int score;
    }
}
