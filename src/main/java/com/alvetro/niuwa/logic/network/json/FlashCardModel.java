package com.alvetro.niuwa.logic.network.json;

/**
 * One flash card: word, Chinese word, picture, sound and background colour.
 */
public class FlashCardModel {
    public String _id;
    public String word;
    public String cword;
    public String pic;
    public String audio;
    public String clr;
}
