package com.alvetro.niuwa.logic.network.json;

/**
 * Request body carrying the address of an uploaded log.
 */
public class LogUrl {
    public String url;

    public LogUrl(String url) {
        this.url = url;
    }
}
