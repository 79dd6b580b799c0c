/*
 * Inherits BaseDBUtil's helper setup and close, adding only a private log tag.
 */
package com.weltetia.cloud.jdpush.db;

import android.content.Context;

public class PushUserDbUtil extends BaseDBUtil {

    private static final String TAG = PushUserDbUtil.class.getSimpleName();
    
    public PushUserDbUtil(Context context) {
        super(context);
    }

}
