/*
 * Carries a seek request for an iQiyi renderer. Every field is written through a setter and none
 * is read back, and the position travels as a string, not a number.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * The "seek" message sent to an iQiyi DLNA renderer; value.time_stamp is the position.
 */
public class IqiyiSeekMsg {
    private String type;
    private String version;
    private String control;
    private ValueBean value;

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public void setValue(ValueBean value) {
        this.value = value;
    }

    public static class ValueBean {
        /**
         * The caller formats the position; nothing here checks or converts it.
         */
        private String time_stamp;

        public void setTime_stamp(String time_stamp) {
            this.time_stamp = time_stamp;
        }
    }
}
