package com.alvetro.niuwa.logic.network.json;

import java.util.List;

/**
 * A speaking section of a native game: its id and the pronunciations to score against.
 */
public class GameSpeakSectionJsonTemplete {
    public String sectionID;
    public List<String> pron;
}
