/*
 * A thread-safe map of cached Wi-Fi scan results, with lookups by key and by SSID. Keys are
 * compared with BSSID strings, and each value wraps an android ScanResult in mScanResult.
 * ConcurrentHashMap iterators are weakly consistent, so entries added or removed during a scan may
 * or may not be seen.
 */
package com.branoro.msmartsdk.common.utils;

import android.net.wifi.ScanResult;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CacheScanResultMap extends ConcurrentHashMap<String, CacheScanResult>
{
    public CacheScanResultMap()
    {
    }

    public List<ScanResult> getList()
    {
        // Builds a new list in the map's iteration order, which is unspecified.
        List<ScanResult> list = new ArrayList<ScanResult>();
        CacheScanResult scanResult;
        for(Iterator iterator = values().iterator(); iterator.hasNext(); list.add(scanResult.mScanResult))
            scanResult = (CacheScanResult)iterator.next();

        return list;
    }

    public CacheScanResult getResultBySSID(String ssid)
    {
        Iterator iterator = values().iterator();
        CacheScanResult cacheScanResult;
        do
        {
            if(!iterator.hasNext())
                break;
            cacheScanResult = (CacheScanResult)iterator.next();
            // The SSID match is exact and case-sensitive; the first match found is returned, or
            // null if there is none.
            if(!cacheScanResult.mScanResult.SSID.equals(ssid))
                continue;
            return cacheScanResult;
        } while(true);
        cacheScanResult = null;
        return cacheScanResult;
    }

    public boolean isCacheValid()
    {
        // An empty map, or one whose entries all report not valid, counts as an invalid cache.
        if(size() != 0)
        {
            Iterator iterator = values().iterator();
            while(iterator.hasNext())
            {
                CacheScanResult result = (CacheScanResult)iterator.next();
                if(result.isValid())
                    return true;
            }
        }
        return false;
    }

    public boolean isContainsBSSID(String BSSID)
    {
        boolean contains = false;
        Iterator iterator = ((AbstractMap) this).keySet().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            String key = (String)iterator.next();
            // Scans every key without stopping early; a null BSSID never matches.
            if(!key.equals(BSSID))
                continue;
            contains = true;
        } while(true);
        return contains;
    }

    public boolean isContainsSSID(String SSID)
    {
        Iterator iterator = values().iterator();
        CacheScanResult cacheScanResult;
        do
        {
            if(!iterator.hasNext())
                break;
            cacheScanResult = (CacheScanResult)iterator.next();
            // Uses the same matching as getResultBySSID but only reports whether a match exists.
            if(!cacheScanResult.mScanResult.SSID.equals(SSID))
                continue;
            return true;
        } while(true);
        return false;
    }
}
