package com.jd.smart.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.jd.smart.R;
import com.jd.smart.fragment.addDevice.BindFailFragment;
import com.jd.smart.stub.device.LanDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A wrong Wi-Fi password: the stand-in device stays off the network, nothing is found, and when
 * the time is up the flow ends on the failure page.
 */
@RunWith(RobolectricTestRunner.class)
public class BindFailureTest {
    @Rule
    public final TestRule host = AddDeviceSupport.host();

    @Test
    public void wrongPasswordEndsOnTheFailurePage() throws Exception {
        AddDeviceSupport.onWifi("HomeNet");
        try (LanDevice device = new LanDevice("AA:BB:CC:00:11:33", "JDW113", "HomeNet", "right-pass")) {
            AddDeviceActivity activity = AddDeviceSupport.openAddDevice("JDW113", "智能插座");
            AddDeviceSupport.enterPasswordAndGoOn(activity, "wrong-pass");
            long end = System.currentTimeMillis() + 4000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertFalse(device.isJoined());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
            Object page = ((com.jd.smart.adapter.FragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            assertTrue("failure page shown, was " + page, page instanceof BindFailFragment);
            assertEquals("", device.getFeedId());
        }
    }
}
