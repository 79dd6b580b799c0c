package com.jd.smart.utils;

import android.content.Context;

/**
 * Settings of this installation kept in the "local_config" preferences; init must run before
 * they are read.
 */
public class LocalConfig {
    private static final LocalConfig instance = new LocalConfig();
    private Context context;

    public static LocalConfig getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }
}
