package com.weltetia.cloud.jbox.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jd.smart.JDApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The network as the cloud drive sees it: connected at all, on Wi-Fi, and whether the user
 * allows transfers on Wi-Fi only.
 */
public class NetUtils {

    private static final int TIMEOUT = 20000;

    private static NetworkInfo active() {
        ConnectivityManager cm = (ConnectivityManager) JDApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean checkNetWork() {
        NetworkInfo info = active();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = active();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Whether a transfer now would break the user's Wi-Fi only setting (drive settings): the
     * setting is on and the phone is not on Wi-Fi. Callers say "当前使用非WiFi网络传输" then.
     */
    public static boolean getOnlyWifi() {
        return UserUtils.getWIFIDownloadAndUpload() && !isWifi();
    }

    public static HttpURLConnection openConncetion(URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }
}
