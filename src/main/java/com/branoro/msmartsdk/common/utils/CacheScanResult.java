package com.branoro.msmartsdk.common.utils;

import android.net.wifi.ScanResult;

/** A scanned network kept for a while; it stops counting 30 s after it was seen. */
public class CacheScanResult {
    static final long VALID_MS = 30 * 1000;
    public final ScanResult mScanResult;
    public final long mTime;

    public CacheScanResult(ScanResult result) {
        this.mScanResult = result;
        this.mTime = System.currentTimeMillis();
    }

    public boolean isValid() {
        return System.currentTimeMillis() - mTime < VALID_MS;
    }
}
