/*
 * Plain holder that pairs a string key, playId, with one string payload, playData. It has no
 * session or relation code, so an instance only reads and writes its two fields.
 */
package com.alvetro.niuwa.logic.db.daometa;

public class PlayRecord {

    private String playId;
    private String playData;

    public PlayRecord() {
    }

    public PlayRecord(String playId) {
        this.playId = playId;
    }

    public PlayRecord(String playId, String playData) {
        this.playId = playId;
        this.playData = playData;
    }

    public String getPlayId() {
        return playId;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public String getPlayData() {
        return playData;
    }

    public void setPlayData(String playData) {
        this.playData = playData;
    }

}
