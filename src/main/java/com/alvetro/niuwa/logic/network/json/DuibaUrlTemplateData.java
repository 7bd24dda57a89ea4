package com.alvetro.niuwa.logic.network.json;

/**
 * The coins-mall address to open.
 */
public class DuibaUrlTemplateData {
    public String target;
}
