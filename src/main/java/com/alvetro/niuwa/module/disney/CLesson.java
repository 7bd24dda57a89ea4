package com.alvetro.niuwa.module.disney;

/**
 * Server data of ApiService's CLesson answers (BaseTemplate data).
 */
public class CLesson {
}
