/*
 * Maps a configuration type code to a strategy. "1115" yields a new one-key config followed by
 * soft-AP, other codes starting with "11" fall back to OneKeyConfig, and anything else gives null.
 */
package com.jd.smart.jdlink.config;

public class ConfigFactory {
    public static ConfigBase create(String configType) {
        ConfigBase config = null;

        // configType must not be null, since switching on a null String throws
        // NullPointerException.
        switch (configType) {
            case "1113":
                config = new NewOneKeyConfig();
                break;
            case "1115":
                config = new NewOneKeyConfig();
                config.setNext(new SoftApWifiConfig());
                break;
            case "1114":
                config = new SoftApWifiConfig();
                break;
            case "1903":
                config = new WifiScanConfig();
                break;
        }

        // 其它以11开头的配置类型使用一键配置
        if((config == null) && (configType.startsWith("11"))) {
            config = new OneKeyConfig();
        }

        return config;
    }
}
