/*
 * Plain holder of an image path, a display length in seconds and an enabled flag. The one-argument
 * constructor sets only imagePath.
 */
package com.alvetro.niuwa.logic.db.daometa;

public class SplashRecord {

    private String imagePath;
    /**
     * Integer and Boolean are boxed, so both stay null until set, and unboxing them into int or
     * boolean then throws NullPointerException.
     */
    private Integer displaySeconds;
    private Boolean enabled;

    public SplashRecord() {
    }

    public SplashRecord(String imagePath) {
        this.imagePath = imagePath;
    }

    public SplashRecord(String imagePath, Integer displaySeconds, Boolean enabled) {
        this.imagePath = imagePath;
        this.displaySeconds = displaySeconds;
        this.enabled = enabled;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Integer getDisplaySeconds() {
        return displaySeconds;
    }

    public void setDisplaySeconds(Integer displaySeconds) {
        this.displaySeconds = displaySeconds;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

}
