package com.alvetro.niuwa.module.disney;

/**
 * Server data of ApiService's Album answers (BaseTemplate data).
 */
public class Album {
}
