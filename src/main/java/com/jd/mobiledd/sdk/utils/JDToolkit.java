package com.jd.mobiledd.sdk.utils;

/**
 * Keys of the SDK: the key a token is enciphered with, stored under "token_key" once the server
 * gave one, else the default key.
 */
public class JDToolkit {

    private static final String DEFAULT_KEY = "jdimsdk_default_key";

    public static String getKey() {
        String key = PreferenceStore.getInstance().getString("token_key");
        return key == null || key.length() == 0 ? DEFAULT_KEY : key;
    }
}
