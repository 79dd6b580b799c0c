package com.jd.smart.utils.deviceSocket;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jd.smart.activity.DeviceTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Host's part for tests that need the device-status service: it runs the service the app starts. */
public final class DeviceServiceSupport {

    private DeviceServiceSupport() {
    }

    /** The status service as the app opens it at start, once its socket to the server is up. */
    public static DeviceService open() throws InterruptedException {
        final DeviceService service = Robolectric.setupService(DeviceService.class);
        service.onStart(new Intent("open_service"), 1);
        if (!DeviceTestSupport.waitFor(() -> service.socket != null && service.socket.isConnected(), 15000)) {
            throw new AssertionError("the status service did not connect");
        }
        return service;
    }

    /** Hands the service the intents the app started it with since the last call. */
    public static void deliverStarted(DeviceService service) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (DeviceService.class.getName().equals(intent.getComponent().getClassName())) {
                service.onStart(intent, 2);
            }
        }
    }
}
