package com.alvetro.niuwa.module.video.render.model;

/**
 * A renderer a casting module found: its key, the name shown to the user, the module's own
 * handle for it (a jmdns ServiceInfo or a UPnP Device) and the module type
 * (VideoRenderManager's RENDER_* values).
 */
public class RenderInfo {
    private String key;
    private String friendlyName;
    private Object render;
    private int type;

    public String getKey() {
        return key;
    }

    public RenderInfo setKey(String key) {
        this.key = key;
        return this;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public RenderInfo setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
        return this;
    }

    public Object getRender() {
        return render;
    }

    public RenderInfo setRender(Object render) {
        this.render = render;
        return this;
    }

    public int getType() {
        return type;
    }

    public RenderInfo setType(int type) {
        this.type = type;
        return this;
    }
}
