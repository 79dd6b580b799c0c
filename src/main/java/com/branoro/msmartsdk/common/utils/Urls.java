package com.branoro.msmartsdk.common.utils;

/** Commands of the vendor cloud's open API, relative to its host (AsyncClient.mServerHost). */
public class Urls {
    public static final String command_third_open_device_bind = "third/open/device/bind";
    public static final String command_third_open_device_model_get = "third/open/device/model/get";
    public static final String command_third_user_token_get = "third/user/token/get";
}
