package com.alvetro.niuwa.module.test.ui.entrancetest;

/**
 * One entrance-test report of a baby (an item of ReportTemplate's list), and the states the
 * entrance test can be in for the current baby.
 */
public class Report {

    public enum State {
        HasNotTested("Take the entrance test"), CheckTheResult("See the test result"),
        TryAgain("Take the test again"), NA("");

        private final String display;

        State(String display) {
            this.display = display;
        }

        /** The entrance-test entry's text for this state. */
        public String getDisplay() {
            return display;
        }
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
