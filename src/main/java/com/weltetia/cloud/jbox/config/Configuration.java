package com.weltetia.cloud.jbox.config;

/**
 * Build settings of the cloud drive. Test mode points the drive at the test service; the
 * released app runs with it off.
 */
public class Configuration {

    private static boolean testMode = false;

    public static boolean isTestMode() {
        return testMode;
    }
}
