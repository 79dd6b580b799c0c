/*
 * Caches scan results by string key in a concurrent map, reports whether any cached entry is under
 * five seconds old, and lists the cached results.
 */
package com.branoro.ai.binddevice.sdk.utility;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 扫描缓存数据
 */
public class CacheScanResultMap extends ConcurrentHashMap<String, ScanResultEntry> {

    /**
     * 判断缓存中是否有可用扫描结果(5秒内)
     *
     * @return 是否有新扫描结果
     */
    public final boolean hasFreshResult() {
        if (this.size() != 0) {
            for (ScanResultEntry entry : this.values()) {
                // An entry is fresh if it is less than 5000 ms old; with now at 10000, a timestamp
                // of 6000 is fresh but 5000 is not.
                if (System.currentTimeMillis() - entry.timestamp < 5000L) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * 列表化缓存Map
     *
     * @return 扫描结果
     */
    public final List<ScanResult> toScanResultList() {
        List<ScanResult> scanResults = new ArrayList<>();

        for (ScanResultEntry entry : this.values()) {
            scanResults.add(entry.scanResult);
        }

        return scanResults;
    }
}
