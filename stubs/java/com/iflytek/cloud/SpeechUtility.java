/*
 * Stand-in for the iFlytek speech SDK's SpeechUtility (com.iflytek.cloud), which no registry
 * serves: createUtility keeps the one utility of the process with its "appid=..." parameters.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    final Context context;
    final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(context.getApplicationContext(), params);
        }
        return utility;
    }
}
