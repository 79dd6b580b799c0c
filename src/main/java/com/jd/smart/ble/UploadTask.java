/*
 * Runs on the upload handler's thread and posts one cached file's parameters to serverUrl, using a
 * BleUploadCallback bound to that file so the file can be deleted once the upload is accepted.
 */
package com.jd.smart.ble;

import com.jd.smart.http.HttpUtils;

import java.io.File;
import java.util.Map;

class UploadTask implements Runnable {
    final BleUploadUtil owner;
    final Map params;
    final File file;

    UploadTask(BleUploadUtil bleuploadutil, Map map, File f) {
        owner = bleuploadutil;
        params = map;
        file = f;
    }

    @Override
    public void run() {
        HttpUtils.post(BleUploadUtil.serverUrl, HttpUtils.buildParams(params), owner.new BleUploadCallback(file));
    }
}
