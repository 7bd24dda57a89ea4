package com.alvetro.niuwa.module.test.ui.entrancetest;

/**
 * Server data of ApiService's TestTemplate answers (BaseTemplate data).
 */
public class TestTemplate {
}
