package com.alvetro.niuwa.module.search.model;

import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The last search of the audio or video screen: its keyword, the first visible position and the
 * results, handed back to SearchActivity to restore it.
 */
public class SearchModel {

    public String searchKeyWord;
    public int searchFirstPos;
    public ArrayList<? extends Parcelable> lstSearchResult;

    public SearchModel(String searchKeyWord, int searchFirstPos, ArrayList<? extends Parcelable> lstSearchResult) {
        this.searchKeyWord = searchKeyWord;
        this.searchFirstPos = searchFirstPos;
        this.lstSearchResult = lstSearchResult;
    }
}
