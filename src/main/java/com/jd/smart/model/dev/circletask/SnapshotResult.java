package com.jd.smart.model.dev.circletask;

import java.io.Serializable;
import java.util.List;

import com.jd.smart.model.dev.Stream;

/**
 * 设备快照：各数据流的当前值、在线状态和摘要（摘要不变时服务端可不回数据流）。
 */
public class SnapshotResult implements Serializable {
    private String status;
    private String digest;
    private List<Stream> streams;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

}
