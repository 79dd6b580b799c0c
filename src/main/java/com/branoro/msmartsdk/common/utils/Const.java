package com.branoro.msmartsdk.common.utils;

/** Names of the SDK's stored settings. */
public class Const {
    public static final String SP_NAME = "msmart_sdk";
    public static final String SP_KEY_SESSION_ID = "session_id";
    public static final String SP_KEY_THIRD_ACCESSTOKEN = "third_access_token";
}
