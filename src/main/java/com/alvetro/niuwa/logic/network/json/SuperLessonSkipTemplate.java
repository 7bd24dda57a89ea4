/*
 * Holds a reply made of an int code and a message string.
 */
package com.alvetro.niuwa.logic.network.json;

public class SuperLessonSkipTemplate {
    public int code;
    public String msg;
}
