package com.alvetro.niuwa.module.disney;

/**
 * Server data of ApiService's CReport answers (BaseTemplate data).
 */
public class CReport {
    public int score;
    public int word;
    public int sentence;
    public int oral;
}
