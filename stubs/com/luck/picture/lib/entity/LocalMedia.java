// Stand-in for PictureSelector's LocalMedia, written for this app.
package com.luck.picture.lib.entity;

/** One chosen picture: a copy in the cache, neither cropped nor compressed. */
public class LocalMedia {

    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return path;
    }

    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return path;
    }
}
