package com.alvetro.niuwa.logic.network.json;

/**
 * Request body registering the device for push: id, alias, tags and push registration ids.
 */
public class DeviceInfoTemplate {
    public String _id;
    public String alias;
    public String tags;
    public RegIdPart regid;

    public static class RegIdPart {
        public String jpush;
        public String mipush;
    }
}
