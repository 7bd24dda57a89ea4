/*
 * A plain holder of an event name and a map of its properties, whose values may be of any type.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.Map;

public class AmplitudeBridge {
    public String eventName;
    public Map<String, Object> propertiesString;
}
