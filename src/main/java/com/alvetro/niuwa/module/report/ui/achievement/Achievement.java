package com.alvetro.niuwa.module.report.ui.achievement;

/**
 * Server data of ApiService's Achievement answers (BaseTemplate data).
 */
public class Achievement {
}
