/*
 * Declares nothing of its own, so it is a Lessons under a separate type name.
 */
package com.alvetro.niuwa.logic.network.json;


public class SuperLesson extends Lessons {
    

}
