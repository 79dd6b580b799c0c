/*
 * Classifies the device's current connectivity and opens HTTP connections that go through the
 * system proxy unless wifi alone is up. getConnectivityState reads the mobile and wifi states from
 * ConnectivityManager and reduces them to 0, 1 or 2, checking mobile first. getActiveNetworkType
 * gates that result on hasActiveNetwork, and the 2G, 3G, LTE and wifi checks compare it with
 * ConnectivityManager.TYPE_WIFI before asking TelephonyManager for the radio type. openConnection
 * uses getConnectivityState to choose between the proxy and a direct connection, and keeps a
 * static flag that, once cleared, makes every later call connect directly. All system services are
 * fetched through the SDK wrapper's application context.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.JdImSdkWrapper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

/**
 * Class contains network helper functions
 */
public class NetworkUtils {
    private static final String logTag = NetworkUtils.class.getSimpleName();
    /**
     * Process-wide switch read and written by openConnection. It starts true and is set false the
     * first time a call finds no usable proxy, and no code in this class sets it back to true.
     */
    private static boolean proxyEnabled = true;

    /**
     * @return a mobile network type label - means networking is on a 2G, 3G or LTE cellular network,
     * "WIFI"    - means networking is on wifi
     * null      - means networking could not be determined, including no network, offline
     */
    public static String getConnectionType() {
        // Stays null unless a branch below assigns a label, so an unconnected device, or a mobile
        // radio type that none of the three checks matches, yields null.
        String ret = null;

        ConnectivityManager cm = null;
        try {
            // Any failure here leaves cm null. The next two calls then throw NullPointerException,
            // which their Throwable catches absorb, leaving both states null.
            cm = (ConnectivityManager) JdImSdkWrapper.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /* check for network */
        NetworkInfo.State mobile = null;
        NetworkInfo.State wifi = null;

        try {
            // getNetworkInfo returns null for a network type the device lacks; getState then
            // throws, and the catch leaves mobile null.
            mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        /* check for phone or wifi */
        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
            if (is2GNetwork()) {
                ret = "";
            } else if (is3GNetwork()) {
                ret = "";
            } else if (isLteNetwork()) {
                ret = "";
            }
        } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
            ret = "WIFI";
        }

        return ret;
    }

    // 返回HttpURLrConection 如果连接异常的话返回的是null NullpointException
    public static HttpURLConnection openConnection(String urlStr) {
        // Returns null for an empty or null URL, and also when URL parsing or opening throws
        // MalformedURLException or IOException. Otherwise the connection is created but not yet
        // connected.
        HttpURLConnection mConn = null;

        if (!TextUtils.isEmpty(urlStr)) {
            String proxyHost = null;
            Integer proxyPort = 0;
            try {
                if (proxyEnabled) {
                    // Proxy.getDefaultHost gives the system-wide proxy host, or null when none is
                    // configured.
                    proxyHost = Proxy.getDefaultHost();
                    Log.d(logTag, "getProxyHost() proxyHost" + proxyHost);
                    // State 1 means wifi is up and mobile is not, so the proxy host is dropped and
                    // the request goes direct. If mobile is also connected the state is 2, and the
                    // proxy is kept even though wifi is available.
                    if (1 == getConnectivityState()) {
                        Log.d(logTag, "getProxyHost() WIFI");
                        proxyHost = null;
                    } else {
                        Log.d(logTag, "getProxyHost() proxyHost:" + proxyHost);
                    }
                    proxyPort = Proxy.getDefaultPort();
                }
                // Any of these conditions clears proxyEnabled for good, and from then on the proxy
                // lookup above is skipped. Example: a first call on wifi nulls proxyHost and lands
                // here, and every later call connects directly, even after a switch to mobile.
                if (!proxyEnabled || proxyHost == null || proxyPort == null) {
                    proxyEnabled = false;

                    Log.d("HttpGroup", "no proxy url:" + urlStr);

                    URL url = new URL(urlStr);
                    mConn = (HttpURLConnection) url.openConnection();
                } else {
                    Log.d(logTag, "use proxy  url:" + urlStr + "- proxy -->> " + proxyHost + "," + proxyPort);
                    // Routes the request through an HTTP proxy at proxyHost and the port returned
                    // by Proxy.getDefaultPort.
                    mConn = (HttpURLConnection) new URL(urlStr).openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP,
                            new InetSocketAddress(proxyHost, proxyPort)));
                }
                // Both timeouts are in milliseconds, so connecting and reading each give up after
                // 10 seconds.
                mConn.setConnectTimeout(10000);
                mConn.setReadTimeout(10000);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mConn = null;
            } catch (IOException e) {
                e.printStackTrace();
                mConn = null;
            }
        }

        return mConn;
    }

    /**
     * Checks network status
     *
     * @return true, if any network is connected right now.
     */
    public static boolean hasActiveNetwork() {
        // Unlike the other lookups this one is outside any try, so a failure to obtain the context
        // or the service propagates to the caller.
        ConnectivityManager cm = (ConnectivityManager) JdImSdkWrapper.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = null;
        try {
            // A failure from getAllNetworkInfo leaves netInfo null, and the method returns false.
            netInfo = cm.getAllNetworkInfo();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (netInfo != null) {
            // Returns on the first connected entry. CONNECTING alone does not count here, unlike
            // the CONNECTED-or-CONNECTING test in getConnectivityState.
            for (NetworkInfo ni : netInfo) {
                if (ni.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断当前是否为2G网络
     */
    public static boolean is2GNetwork() {
        boolean activeNetworkType = false;

        // getActiveNetworkType returns 0, 1 or 2, and this compares it with TYPE_WIFI, whose value
        // is 1. Only the wifi state skips the radio lookup; with no network (0) TelephonyManager
        // is still queried.
        if (getActiveNetworkType() != ConnectivityManager.TYPE_WIFI) {
            TelephonyManager telephonyManager = (TelephonyManager) JdImSdkWrapper.getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            final int nt = telephonyManager.getNetworkType();
            Log.d(logTag, "Net work type:" + nt);
            // GPRS, EDGE and CDMA count as 2G; every other radio type, including unknown, gives
            // false.
            switch (nt) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    activeNetworkType = true;
                    break;
                default:
                    activeNetworkType = false;
                    break;
            }
        }

        return activeNetworkType;
    }

    /**
     * 判断当前是否为3G网络
     */
    public static boolean is3GNetwork() {
        boolean activeNetworkType = false;

        if (getActiveNetworkType() != ConnectivityManager.TYPE_WIFI) {
            TelephonyManager telephonyManager = (TelephonyManager) JdImSdkWrapper.getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            final int nt = telephonyManager.getNetworkType();
            Log.d(logTag, "Net work type:" + nt);
            // Nine UMTS, EVDO, HSPA-family and eHRPD types count as 3G; anything else, LTE
            // included, gives false.
            switch (nt) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    activeNetworkType = true;
                    break;
                default:
                    activeNetworkType = false;
                    break;
            }
        }

        return activeNetworkType;
    }

    public static boolean isLteNetwork() {
        // Same wifi gate as the 2G and 3G checks, written as an early return.
        if (getActiveNetworkType() == ConnectivityManager.TYPE_WIFI) {
            return false;
        }

        TelephonyManager telephonyManager = (TelephonyManager) JdImSdkWrapper.getContext().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        final int nt = telephonyManager.getNetworkType();

        Log.d(logTag, "Network type: " + nt);

        // Only the single LTE constant matches.
        return (TelephonyManager.NETWORK_TYPE_LTE == nt);
    }

    /**
     * Check Internet Connnect type
     */
    public static boolean isWifi() {
        // True only when getConnectivityState reports 1, which needs some network connected, wifi
        // connected or connecting, and mobile neither. A device with both up reports mobile, so
        // this returns false.
        return getActiveNetworkType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * @return 第一个站点本地地址（非回环、非链路本地），没有则返回null
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        if (inetAddress.isSiteLocalAddress()) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static int getActiveNetworkType() {
        // Defaults to 0, so a network that is only connecting reports no network, even though
        // getConnectivityState alone would count CONNECTING.
        int activeNetworkType = 0;
        if (hasActiveNetwork()) {
            activeNetworkType = getConnectivityState();
        }

        return activeNetworkType;
    }

    // 0: no network, 1: wifi, 2: mobile
    private static int getConnectivityState() {
        // Result codes are 0, 1 and 2 as listed above. A null cm gives 0, and a failed state
        // lookup leaves that state null, so only the other state is tested.
        int ret = 0;

        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager) JdImSdkWrapper.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cm != null) {
            /* check for network */
            NetworkInfo.State mobile = null;
            NetworkInfo.State wifi = null;

            try {
                mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            } catch (Throwable e) {
                e.printStackTrace();
            }

			/* check for phone or wifi */
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                // Mobile wins over wifi when both are up, so the value is 2 in that case.
                ret = 2;
            } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                ret = 1;
            }
        }
        return ret;
    }
}
