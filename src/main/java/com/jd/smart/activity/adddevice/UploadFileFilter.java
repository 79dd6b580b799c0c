package com.jd.smart.activity.adddevice;

import java.io.File;
import java.io.FileFilter;

/** Picks the saved configuration records (".wifidata") that still wait for upload. */
class UploadFileFilter implements FileFilter {
    final WifiConfigUploader owner;

    UploadFileFilter(WifiConfigUploader owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().endsWith(".wifidata");
    }
}
