package com.zalnolio.smartsdk.utils;

/**
 * Addresses of the remote-assistance service (broker lookup and device registration); a test
 * build of the SDK may switch to the test server.
 */
public class ServerConfig {

    private static final String HOST = "http://api.vendor.example/C2C/index.php/home/";
    private static final String TEST_HOST = "http://test.api.vendor.example/C2C/index.php/home/";

    public static String brokerUrl = HOST + "server/querybroker";
    public static String registerUrl = HOST + "server/register";

    public static void setTestServer(boolean test) {
        String host = test ? TEST_HOST : HOST;
        brokerUrl = host + "server/querybroker";
        registerUrl = host + "server/register";
    }
}
