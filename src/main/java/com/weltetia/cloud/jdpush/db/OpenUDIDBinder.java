package com.weltetia.cloud.jdpush.db;

import android.os.Binder;

public class OpenUDIDBinder extends Binder
{
    public OpenUDIDBinder(OpenUDID_service service)
    {
    }
}
