package com.alvetro.niuwa.module.test.ui.entrancetest;

/**
 * Server data of ApiService's ReportTemplate answers (BaseTemplate data).
 */
public class ReportTemplate {
}
