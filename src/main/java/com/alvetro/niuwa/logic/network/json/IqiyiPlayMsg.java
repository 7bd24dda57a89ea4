/*
 * Carries a request telling an iQiyi renderer to play a video, and that renderer's reply. The
 * sender fills type, control, version and a ValueBean through setters. Only value and its result
 * flag can be read back, so every other field is write-only within these classes.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * The "push a video URL" message sent to an iQiyi DLNA renderer, and its reply, whose
 * value.result tells whether the renderer took the video.
 */
public class IqiyiPlayMsg {
    private String type;
    private String control;
    private String version;
    private ValueBean value;

    public void setType(String type) {
        this.type = type;
    }

    public void setControl(String control) {
        this.control = control;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public ValueBean getValue() {
        return value;
    }

    public void setValue(ValueBean value) {
        this.value = value;
    }

    public static class ValueBean {
        private String url;
        private String title;
        private String session;
        private String source;
        private String history;
        /**
         * A boolean field starts as false, so result stays false unless something fills it in.
         */
        private boolean result;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSession(String session) {
            this.session = session;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setHistory(String history) {
            this.history = history;
        }

        public boolean isResult() {
            return result;
        }
    }
}
