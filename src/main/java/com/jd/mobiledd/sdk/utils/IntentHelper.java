package com.jd.mobiledd.sdk.utils;

import android.content.Intent;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.core.ServiceManager;

/**
 * What a screen of the SDK does with the intent it is brought back with: when the chat user is
 * known, it makes sure the chat service runs for that user.
 */
public class IntentHelper {

    public static void handleIntent(Intent intent) {
        String pin = UserSession.getInstance().pin;
        if (intent != null && pin != null && pin.length() > 0) {
            ServiceManager.startServiceWithPin(pin);
        }
    }
}
