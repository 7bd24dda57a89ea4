/*
 * Holds a lesson report response: a code plus data with a content id and an eligibleforfood flag,
 * as in the sample below.
 */
package com.alvetro.niuwa.logic.network.json;

public class NewLessonReportTemplate {

//        "data": {
//        "content": "l-00035",
//        "eligibleforfood": true
//    },
//        "code": 200

    public static class Data {
        public String content;
        public boolean eligibleforfood;
    }

    public int code;
    public Data data;
}
