/*
 * Control surface for a linker: set a listener, connect with a password and SSID varargs, stop,
 * and query running.
 */
package com.sollerix.smartlink;

import android.content.Context;

public abstract interface SmartLinkerApi {

    public void setListener(SmartLinkListener listener);

    public void connect(Context context, String password, String... ssid) throws Exception;

    public void stop();

    public boolean isRunning();
}
