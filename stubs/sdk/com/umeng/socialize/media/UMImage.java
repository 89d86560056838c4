/*
 * Stand-in for Umeng share's image (not served by a registry): an image file to share.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

    private final File file;
    private UMImage thumb;

    public UMImage(Context context, File file) {
        this.file = file;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public File getFile() {
        return file;
    }
}
