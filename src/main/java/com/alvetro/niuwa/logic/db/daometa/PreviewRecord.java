/*
 * Plain holder for a preview row with a Long id, a name, a url and a visible flag, with no session
 * or relation code.
 */
package com.alvetro.niuwa.logic.db.daometa;

public class PreviewRecord {

    private Long id;
    private String name;
    private String url;
    /**
     * Boxed Boolean, so visible can be null as well as true or false. Unboxing a null into a
     * boolean throws NullPointerException.
     */
    private Boolean visible;

    public PreviewRecord() {
    }

    public PreviewRecord(Long id) {
        this.id = id;
    }

    public PreviewRecord(Long id, String name, String url, Boolean visible) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.visible = visible;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

}
