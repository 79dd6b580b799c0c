package com.jd.mobiledd.sdk.config;

/**
 * The chat SDK's intent action (the app opens a chat with it), the time a sent message may wait
 * for its answer, and the chat server in use.
 */
public class IntentActions {

    public static final String ACTION = "android.intent.action.im.weilian";

    public static long sendTimeoutMillis = 30 * 1000L;

    public static String currentHost;
}
