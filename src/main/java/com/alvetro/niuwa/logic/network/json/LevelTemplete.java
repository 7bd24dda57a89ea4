package com.alvetro.niuwa.logic.network.json;

/**
 * Request body switching a baby to a roadmap level.
 */
public class LevelTemplete {
    public String bid;
    public String lv;
}
