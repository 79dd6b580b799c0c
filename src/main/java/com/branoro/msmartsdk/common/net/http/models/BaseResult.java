package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/** The vendor cloud's reply: errorCode "0" is success, result holds the payload. */
public class BaseResult<T> implements Serializable {
    private String errorCode;
    private String msg;
    private T result;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }

    public boolean isSuccess() {
        return "0".equals(errorCode);
    }
}
