package com.alvetro.niuwa.module.test.ui.entrancetest;

/**
 * Server data of ApiService's EntranceTestTemplate answers (BaseTemplate data): the report made
 * from a finished entrance test.
 */
public class EntranceTestTemplate {
    public int reportId;

    public int getReportId() {
        return reportId;
    }

    @Override
    public String toString() {
        return "EntranceTestTemplate{reportId=" + reportId + "}";
    }
}
