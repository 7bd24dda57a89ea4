package com.alvetro.niuwa.logic.network.json;

/**
 * Request body unlocking a story lesson with the code scanned from its book.
 */
public class ScanStoryBookTemplete {
    public String bid;
    public String lid;
    public String isbn;
}
