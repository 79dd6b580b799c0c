package com.jd.smart.jdlink;

/**
 * Java side of the soft-AP configuration in the JDLink library: while the phone is joined to the
 * device's own access point, the library makes the hello frame and packs the home network into
 * the configuration frame that JDLinkSender sends to the device.
 */
public class JDLinkSoftAp {
    private static JDLinkSoftAp instance;

    private JDLinkSoftAp() {
    }

    public static synchronized JDLinkSoftAp getInstance() {
        if (instance == null) {
            instance = new JDLinkSoftAp();
        }
        return instance;
    }

    /** The first frame sent once the phone is on the device's access point. */
    public byte[] hello() {
        return JDLinkNative.softApHello();
    }

    /** Packs the home network name and password with the hello data into one frame. */
    public byte[] pack(byte[] data, String ssid, String password) {
        return JDLinkNative.softApPack(data, ssid, password);
    }

    /** True when the device's reply says it took the network. */
    public boolean isAccepted(byte[] reply, int length) {
        return JDLinkNative.softApAccepted(reply, length);
    }
}
