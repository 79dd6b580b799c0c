/*
 * Lets uploadPendingData list only finished ".bledata" files; the directory argument and owner are
 * ignored.
 */
package com.jd.smart.ble;

import java.io.File;
import java.io.FilenameFilter;

class BledataFilter implements FilenameFilter {

    final BleUploadUtil owner;

    BledataFilter(BleUploadUtil bleuploadutil) {
        owner = bleuploadutil;
    }

    @Override
    public boolean accept(File file, String s) {
        return s.endsWith(".bledata");
    }
}
