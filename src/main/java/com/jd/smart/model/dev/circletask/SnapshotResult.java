package com.jd.smart.model.dev.circletask;

import java.io.Serializable;
import java.util.List;

import com.jd.smart.model.dev.Stream;

/**
 * 设备快照：各数据流的当前值。
 */
public class SnapshotResult implements Serializable {
    private List<Stream> streams;

    public List<Stream> getStreams() {
        return streams;
    }

}
