/*
 * Holds one progress tracking record of bid, rid, a content type and a duration, built through the
 * constructor or through generator, which only forwards its arguments. TYPE_SETS lists the type
 * strings typ is meant to hold.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class ProgressTrackMetaDataTemplate implements Serializable{
//    "bid": "8b4540f0-e1e6-11e5-b7c0-afc0867dd2d8",
//            "rid": "0b234ec0-d8c1-11e5-8f68-7d4d109a7671",
//            "typ": "videos",
//            "dur": 2241

    private static final long serialVersionUID = -408771585171342741L;
    public String bid;
    public String rid;
    public String typ;
    /**
     * dur is a long; this class does not fix its unit.
     */
    public long dur;


    public ProgressTrackMetaDataTemplate(String bid, String rid, String typ, long dur) {
        this.bid = bid;
        this.rid = rid;
        this.typ = typ;
        this.dur = dur;
    }

    public static ProgressTrackMetaDataTemplate generator (String bid, String rid, String typ, long dur) {
        return new ProgressTrackMetaDataTemplate(bid, rid, typ, dur);
    }

    /**
     * An interface used only as a holder of string constants; a typ outside this set still
     * compiles and is sent as given.
     */
    public static interface TYPE_SETS {

        public static final String TRACKING_TYPE_VIDEO = "videos";
        public static final String TRACKING_TYPE_AUDIO = "audios";
        public static final String TRACKING_TYPE_FLASH_CARDS = "flashcards";
        public static final String TRACKING_TYPE_STORIES = "stories";
    }
}
