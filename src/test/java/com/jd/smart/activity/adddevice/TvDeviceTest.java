package com.jd.smart.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.model.ProductModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.view.MyListView;
import com.zbar.lib.android.ScanFromHome;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** TV and mobile-network devices: a TV that registered itself is bound once readyBind says so. */
@RunWith(RobolectricTestRunner.class)
public class TvDeviceTest {
    /** The host answers the analytics service's binding with a plain binder (it would give none). */
    static void noAnalyticsService() {
        android.app.Application app = (android.app.Application) org.robolectric.RuntimeEnvironment.getApplication();
        android.content.ComponentName service = new android.content.ComponentName(app, com.weltetia.jdmanew.service.JDMAService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service, new android.os.Binder());
    }


    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @org.junit.Before
    public void host() {
        noAnalyticsService();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static Intent waitStarted(final Activity activity, final Class<?> wanted) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next;
                while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && wanted.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void tvThatRegisteredItselfIsBound() throws Exception {
        JSONArray ready = BackendServer.start().store().list("ready_devices");
        synchronized (BackendServer.start().store()) {
            ready.put("TV-READY-1");
        }
        // from the card home: the scan button, then the TV's code (product, token, device id)
        Intent intent = ScanFromHome.scan(ScanFromHome.open(),
                ScanFromHome.productCode("c=", "JDTV01" + "0123456789abcdef0123456789abcdef" + "TV-READY-1"), AddTVDeviceActivity.class);
        final AddTVDeviceActivity activity = Robolectric.buildActivity(AddTVDeviceActivity.class, intent).setup().get();
        Intent main = waitStarted(activity, MainFragmentActivity.class);
        assertNotNull(main);
        assertEquals(0, main.getIntExtra("index", -1));
    }

    @Test
    public void mobileNetworkDeviceIsBoundOnceReady() throws Exception {
        Intent intent = ScanFromHome.scan(ScanFromHome.open(),
                ScanFromHome.productCode("c=", "JDMN01" + "0123456789abcdef0123456789abcdef" + "MN-0001"), AddMobileNetDeviceActivity.class);
        final AddMobileNetDeviceActivity activity = Robolectric.buildActivity(AddMobileNetDeviceActivity.class, intent).setup().get();
        activity.findViewById(R.id.btn_config).performClick();
        // not registered yet: the detection countdown runs and asks again
        waitFor(() -> activity.countDownTimer != null);
        synchronized (BackendServer.start().store()) {
            BackendServer.start().store().list("ready_devices").put("MN-0001");
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        Intent main = waitStarted(activity, MainFragmentActivity.class);
        assertEquals(0, main.getIntExtra("index", -1));
    }
}
