package com.alvetro.niuwa.module.test.ui.entrancetest;

import java.util.List;

/**
 * Server data of ApiService's ReportTemplate answers (BaseTemplate data): the child's entrance
 * test reports and their count.
 */
public class ReportTemplate {
    public int total;
    public List<Report> reports;

    public int getTotal() {
        return total;
    }

    public List<Report> getReports() {
        return reports;
    }
}
