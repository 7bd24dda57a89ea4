package com.alvetro.niuwa.logic.network.json;

/**
 * A section of a native game as the game reports it: its id and text.
 */
public class GameSectionJsonTemplete {
    public String sectionID;
    public String text;
}
