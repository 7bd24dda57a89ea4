package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Pronunciation hints for speech scoring: per word, its phonetic spellings.
 */
public class Pronunciation implements java.io.Serializable {
    public ArrayList<WordList> wordlist;

    public static class WordList implements java.io.Serializable {
        public String word;
        public ArrayList<List<String>> pron;
    }
}
