package com.alvetro.niuwa.module.test.ui.entrancetest;

/**
 * Server data of ApiService's EntranceTestTemplate answers (BaseTemplate data).
 */
public class EntranceTestTemplate {
}
