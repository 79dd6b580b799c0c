/*
 * Gson type token for a list of string-to-string maps, keeping a reference to the timer task view.
 */
package com.jd.smart.dynamiclayout.view;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

class TimerTaskTypeToken extends
            TypeToken<ArrayList<Map<String, String>>> {
        final ViewGroupTimerTask task;

        TimerTaskTypeToken(ViewGroupTimerTask timerTask) {
            task = timerTask;
        }
    }
