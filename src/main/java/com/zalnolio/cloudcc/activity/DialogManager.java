package com.zalnolio.cloudcc.activity;

import com.zalnolio.smartsdk.utils.SdkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one status listener per dialog key, shared through a process-wide instance. Register, look
 * up and remove are synchronized on the instance, so they are safe to call from any thread.
 */
public class DialogManager {

    public static DialogManager mInstance;
    /**
     * The package name is appended to each button ID below, which makes every ID end with this
     * package's name.
     */
    public static String packageName = DialogManager.class.getPackage()
            .getName();
    /**
     * CC接通后关闭弹窗按钮ID
     */
    public final static String ConnectSuccessCancel = "cc_connect_success_cancel"
            + packageName;
    /**
     * 共享屏幕关闭弹窗按钮ID
     */
    public final static String ShareScreenCancel = "cc_share_screen_cancel"
            + packageName;
    /**
     * 呼叫转移关闭弹窗按钮ID
     */
    public final static String SwitchProgressCancel = "cc_switch_prgress_cancel"
            + packageName;
    /**
     * 等待服务请求关闭按钮ID
     */
    public final static String ServerQueryCancel = "cc_server_query_cancel"
            + packageName;
    /**
     * 打开摄像关闭按钮ID
     */
    public final static String OpenCameraCancel = "cc_open_camera_cancel"
            + packageName;
    /**
     * 点击拒绝按钮关闭摄像弹窗按钮ID
     */
    public final static String OpenCameradismes = "cc_open_camera_dismes"
            + packageName;

    /**
     * 服务评分关闭按钮ID
     */
    public final static String RatingStarCancel = "cc_rating_star_cancel"
            + packageName;

    /**
     * 等待接听关闭按钮ID
     */
    public final static String WaitProviderCancel = "cc_WaitProvider_cancel"
            + packageName;

    /**
     * 退出Demo关闭按钮ID
     */
    public final static String ExitCancel = "cc_exit_cancel"
            + packageName;

    public final static String SdkUpdateCancel = "cc_sdk_update_cancel" + packageName;

    /**
     * Keyed by the int constants below, one listener per key. Adding again with the same key
     * replaces the earlier listener.
     */
    private Map<Integer, DialogStatusListener> map = new HashMap<Integer, DialogStatusListener>();

    public final static int ConnectSuccess = 1;
    public final static int ShareScreen = 2;
    public final static int SwitchProgress = 3;
    public final static int ServerQuery = 4;
    public final static int OpenCamera = 5;
    public final static int RatingStar = 6;
    public final static int WaitProvider = 7;
    public final static int Exit = 8;
    public final static int SdkUpdate = 9;

    /**
     * 单例
     */
    public static DialogManager getInstance() {
        // Locking the class lets only one thread create the instance. This protects first use from
        // concurrent callers.
        synchronized (DialogManager.class) {
            if (mInstance == null) {
                mInstance = new DialogManager();
            }
            return mInstance;
        }
    }

    public synchronized void addInterface(int key, DialogStatusListener dialogInter) {
        SdkLog.debug("addInterface key = " + key);
        map.put(key, dialogInter);
    }

    /**
     * Returns null when nothing is registered for the key.
     */
    public synchronized DialogStatusListener getInterface(int key) {
        SdkLog.debug("getInterface key = " + key);
        if (!map.isEmpty()) {
            return map.get(key);
        } else {
            return null;
        }
    }

    /**
     * Removing a key that is not present has no effect.
     */
    public synchronized void removeInterface(int key) {
        SdkLog.debug("removeInterface key = " + key);
        if (!map.isEmpty()) {
            map.remove(key);
        }
    }
}
