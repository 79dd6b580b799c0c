package com.branoro.msmartsdk.common.interfaces;

/** Something that holds sockets, threads or receivers until released. */
public interface IRelease {
    void release();
}
