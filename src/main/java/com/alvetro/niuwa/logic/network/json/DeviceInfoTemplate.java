package com.alvetro.niuwa.logic.network.json;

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
