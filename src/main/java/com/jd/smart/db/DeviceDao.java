package com.jd.smart.db;

import android.util.Pair;

import java.util.ArrayList;

/**
 * 待上报的局域网设备数据：存入、取最近几条、上报成功后删除。
 */
public interface DeviceDao {
    ArrayList<Pair<Integer, String>> getRecentEntries();

    boolean deleteEntry(int entryId);

    boolean saveEntry(String data);
}
