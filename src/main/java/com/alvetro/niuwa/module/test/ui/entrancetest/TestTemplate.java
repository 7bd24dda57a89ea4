package com.alvetro.niuwa.module.test.ui.entrancetest;

/**
 * Server data of ApiService's TestTemplate answers (BaseTemplate data): the entrance test home,
 * how many have taken it, whether the last test is still valid and its report.
 */
public class TestTemplate {
    public boolean isValidPeriod;
    public int amount;
    public boolean hasReport;
    public Integer reportId;
    /** Where the test itself is played (a route of the app). */
    public String target;

    public boolean isValidPeriod() {
        return isValidPeriod;
    }

    public int getAmount() {
        return amount;
    }

    public boolean getHasReport() {
        return hasReport;
    }

    public Integer getReportId() {
        return reportId;
    }

    public String getTarget() {
        return target;
    }
}
