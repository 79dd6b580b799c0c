package com.jd.smart.config;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide flags and values shared between screens. The *Return / backTo* flags are set when a
 * push notification opens a page while the main screen is not running, so that Back from that page
 * opens the main screen (or the message centre) instead of leaving the app.
 */
public class AppState {
    /** Back from the shop page opens the message centre. */
    public static boolean backToMsgCenter = false;
    /** Back from the IFTTT message list opens the main screen. */
    public static boolean iftttPromptReturn = false;
    /** Back from the system message list opens the main screen. */
    public static boolean sysReturnHome = false;
    /** Back from the promotion message list opens the main screen. */
    public static boolean promotReturnHome = false;
    /** Back from the device prompt list opens the main screen. */
    public static boolean devicePromptReturn = false;
    /** Back from the linkage prompt list opens the linkage rule list. */
    public static boolean openDeviceConnectOnBack = false;
    /** A device page opened from a push waits for the main screen. */
    public static boolean pendingModelDetail = false;
    /** Latest customer-service message and its time, shown in the message centre. */
    public static String customerMsgContent = "";
    public static String customerMsgTime = "";
    /** Product uuids whose devices keep their access key. */
    public static Set<String> productWhitelist = new HashSet<String>();
}
