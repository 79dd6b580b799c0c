/*
 * Bound service whose every bind returns a new OpenUDIDBinder built with this service.
 */
package com.weltetia.cloud.jdpush.db;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenUDID_service extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return new OpenUDIDBinder(this);
    }
}
