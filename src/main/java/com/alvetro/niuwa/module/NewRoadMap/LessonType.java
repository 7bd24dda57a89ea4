/*
 * Defines shared string codes for lesson kinds, compared against type strings such as the one
 * LevelAdapter receives.
 */
package com.alvetro.niuwa.module.NewRoadMap;

public interface LessonType {
    String SC = "SC";

    String MC = "MC";

    String PH = "PH";

    String SINGLE = "SINGLE";

    String SUPER = "SUPER";


    String ENTRANCE_TEST = "ENTRANCE";

}
