package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

/**
 * Request body of the stored play events sent in one go.
 */
public class BulkProgressTemplate {
    public ArrayList<DataPart> data = new ArrayList<>();

    public static class DataPart {
        public String bid;
        public String typ;
        public String rid;
        public long dur;
        public String ts;
    }
}
