package com.branoro.msmartsdk.common.net.socket;

/** Result codes of the socket layer. */
public interface IResult {
    int OK = 0;
    int ERROR = -1;
    int TIMEOUT = -2;
}
