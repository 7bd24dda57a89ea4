/*
 * Holds a modal request: its type, an AbandonedStatus payload, and reject and resolve strings.
 */
package com.alvetro.niuwa.logic.network.json;

public class ShowModalData {
    
    
    public String type;
    public AbandonedStatus data;
    public String reject;
    public String resolve;
    
}
