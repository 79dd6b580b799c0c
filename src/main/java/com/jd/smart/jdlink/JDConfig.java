package com.jd.smart.jdlink;

import android.util.Log;

/**
 * Java side of the JDConfig library (the newer one-key configuration): init gives a handle,
 * startWifiConfig hands it the network and the product's secret, loop sends one round and must be
 * called over and over from a worker thread, release ends it.
 */
public class JDConfig {
    private static JDConfig instance;

    private JDConfig() {
    }

    public static synchronized JDConfig getInstance() {
        if (instance == null) {
            instance = new JDConfig();
        }
        return instance;
    }

    public long init(int mode, int port) {
        return JDLinkNative.configInit(mode, port);
    }

    public int startWifiConfig(long handle, String ssid, int ssidLength, String password, int passwordLength,
                               String token, int tokenLength, byte[] params) {
        if (handle == 0) {
            return -1;
        }
        Log.d("JDConfig", "start config of " + ssid.substring(0, Math.min(ssidLength, ssid.length())));
        return JDLinkNative.configStart(handle, ssid.substring(0, Math.min(ssidLength, ssid.length())),
                password.substring(0, Math.min(passwordLength, password.length())),
                token == null ? "" : token.substring(0, Math.min(tokenLength, token.length())), params);
    }

    public int loop(long handle) {
        return JDLinkNative.configLoop(handle);
    }

    public int release(long handle) {
        return JDLinkNative.configRelease(handle);
    }
}
