package com.alvetro.niuwa.module.album.camera.modle;

/**
 * A picture the user took or picked: its file and its pixel size (as text, the way the callers parse it).
 */
public class ChosenImage {

    private final String filePathOriginal;
    private final String mediaWidth;
    private final String mediaHeight;

    public ChosenImage(String filePathOriginal, int width, int height) {
        this.filePathOriginal = filePathOriginal;
        this.mediaWidth = String.valueOf(width);
        this.mediaHeight = String.valueOf(height);
    }

    public String getFilePathOriginal() {
        return filePathOriginal;
    }

    public String getMediaWidth() {
        return mediaWidth;
    }

    public String getMediaHeight() {
        return mediaHeight;
    }
}
