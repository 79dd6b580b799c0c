/*
 * Drives the native JDConfig Wi-Fi configuration through one process-wide instance.
 * startWifiConfig opens a native handle and starts the background WifiConfigLoop, which calls
 * JDConfig.loop with that handle again and again. It then passes the SSID, password, token and a
 * packed parameter block to JDConfig.startWifiConfig. release stops the loop and frees the handle,
 * locking on the instance so no loop round runs on a freed handle.
 */
package com.jd.smart.utils.bind;

import com.jd.smart.jdlink.JDConfig;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.deviceSocket.SocketExecutor;

import java.io.ByteArrayOutputStream;

public class WifiConfigManager {
    /**
     * Native handle from JDConfig.init; 0 means none is open.
     */
    long handle;
    /**
     * Read by the loop thread, hence volatile; set in startLoop and cleared in release.
     */
    volatile boolean running = false;

    /**
     * A failed library load only prints a warning, so later native JDConfig calls then throw
     * UnsatisfiedLinkError.
     */
    private WifiConfigManager() {
        loadNativeLibrary();
    }

    public static WifiConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    private void startLoop() {
        // Starts at most one loop thread; a call while it is running does nothing.
        if (!running) {
            running = true;
            SocketExecutor.execute(new WifiConfigLoop(this));
        }
    }

    //此方法会单独调用JDConfig.getInstance().init方法
    public void startWifiConfig(String ssidStr, String password, String tokenStr) {
        handle = JDConfig.getInstance().init(0, 4320);
        startLoop();
        // Eight int values are packed in order by PacketBytes.toBytes into one byte array.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            os.write(PacketBytes.toBytes(35));
            os.write(PacketBytes.toBytes(5));
            os.write(PacketBytes.toBytes(2000));
            os.write(PacketBytes.toBytes(10));
            os.write(PacketBytes.toBytes(20));
            os.write(PacketBytes.toBytes(40000));
            os.write(PacketBytes.toBytes(1409460416));
            os.write(PacketBytes.toBytes(0));
            byte[] b = os.toByteArray();
            os.close();
            JDConfig.getInstance().startWifiConfig(this.handle, ssidStr, ssidStr.length(), password, password.length(), tokenStr, tokenStr.length(), b);
        } catch (Exception e) {
            // Any exception here, such as from a null password, is only logged and the
            // configuration is not started.
            JdLog.logAndPersist("JDLinkUtil", e.getMessage());
        }
    }

    public void loadNativeLibrary() {
        try {
            System.loadLibrary("JDConfig");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("WARNING: Could not load library JDConfig.so!");
        }
    }

    public ConfigCallback getListener() {
        return listener;
    }

    public void release() {
        // A second release, or one before any start, finds handle 0 and does nothing.
        if (handle != 0) {
            // Cleared before taking the lock so the loop exits after its current round instead of
            // starting another.
            running = false;
            // waits for the loop's round in progress; the loop then sees running false and stops
            synchronized (this) {
                JDConfig.getInstance().release(handle);
                handle = 0;
            }
        }
    }

    private ConfigCallback listener;

    public interface ConfigCallback {
        void onConfigInfo(int code, String type);

        void onConfigError(int code, String type);

        void onConfigStatus(int smartConfigType, int status);
    }

    private static class InstanceHolder {
        /**
         * Created once, when InstanceHolder is first loaded by getInstance.
         */
        private static final WifiConfigManager instance = new WifiConfigManager();
    }
}
