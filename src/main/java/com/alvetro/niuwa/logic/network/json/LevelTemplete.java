package com.alvetro.niuwa.logic.network.json;

/** Body of a level switch: the baby and the level it moves to. */
public class LevelTemplete {
    public String bid;
    public String lv;
}
