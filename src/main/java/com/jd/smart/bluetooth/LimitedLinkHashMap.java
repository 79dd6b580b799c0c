/*
 * Keeps an insertion-ordered map that holds at most 10 entries: after any insertion that pushes
 * the size to 11, the removeEldestEntry hook drops the entry that was inserted earliest.
 */
package com.jd.smart.bluetooth;

import java.util.LinkedHashMap;
import java.util.Map;

public class LimitedLinkHashMap<K, V>  extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = -5375660288461724925L;
	private final int maxEntries;

    public LimitedLinkHashMap() {
        super(11, 1.0f, false);
        maxEntries = 10;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxEntries;
    }
}
