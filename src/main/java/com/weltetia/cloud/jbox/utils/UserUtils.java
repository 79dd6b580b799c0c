package com.weltetia.cloud.jbox.utils;

import com.jd.smart.JDApplication;
import com.jd.smart.utils.PreferenceUtil;

/**
 * The signed-in user of the drive and the user's drive settings.
 */
public class UserUtils {

    private static final String PREF = "jbox_setting";
    /** The largest file one upload takes: 1 GB. */
    private static final long SINGLE_FILE_MAX_SIZE = 1024L * 1024 * 1024;

    public static String getUserPin() {
        return PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "");
    }

    public static boolean getWIFIDownloadAndUpload() {
        return PreferenceUtil.getValue(JDApplication.getInstance(), PREF, "wifi_only_" + getUserPin(), Boolean.TRUE);
    }

    public static void saveWIFIDownloadAndUpload(boolean onlyWifi) {
        PreferenceUtil.putValue(JDApplication.getInstance(), PREF, "wifi_only_" + getUserPin(), onlyWifi);
    }

    public static long getSingleFileMaxSize() {
        return SINGLE_FILE_MAX_SIZE;
    }
}
