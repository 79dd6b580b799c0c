package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.jd.smart.dynamiclayout.view.ViewGroupCommitBtn;
import com.jd.smart.dynamiclayout.view.ViewGroupControlRadio;
import com.jd.smart.dynamiclayout.view.ViewGroupSwitchControl;
import com.jd.smart.fragment.detail.NativeDetailFragment;
import com.jd.smart.stub.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The device page of the lamp: a native panel built from its product template; its switch sends
 * the "power" stream to the backend and then shows the device's new state; its commit button
 * sends the state the panel shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelDetailActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void nativePanelSwitchSendsItsStreamAndShowsTheNewState() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            DeviceTestSupport.device("1001").getJSONArray("streams").getJSONObject(0).put("current_value", "0");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "1001");
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();

        assertTrue("the native panel was not built", DeviceTestSupport.waitFor(() ->
                page.detailFragment instanceof NativeDetailFragment
                        && DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupSwitchControl.class) != null, 15000));
        final ViewGroupSwitchControl power = DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupSwitchControl.class);
        final CheckBox box = DeviceTestSupport.find(power, CheckBox.class);
        assertNotNull(box);

        box.performClick();
        assertTrue("the stream did not reach the device", DeviceTestSupport.waitFor(
                () -> "1".equals(DeviceTestSupport.stream("1001", "power")), 15000));
        assertTrue("the panel does not show the new state", DeviceTestSupport.waitFor(() -> box.isChecked(), 15000));
        assertEquals("1", DeviceTestSupport.stream("1001", "power"));
    }

    @Test
    public void commitButtonSendsTheStateThePanelShows() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            DeviceTestSupport.device("1001").getJSONArray("streams").getJSONObject(0).put("current_value", "1");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "1001");
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();
        assertTrue("the panel does not show the lamp on", DeviceTestSupport.waitFor(() -> {
            ViewGroupSwitchControl power = DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupSwitchControl.class);
            return power != null && DeviceTestSupport.find(power, CheckBox.class).isChecked();
        }, 15000));

        // the lamp is switched off elsewhere; the panel still shows it on and commits that
        synchronized (BackendServer.start().store()) {
            DeviceTestSupport.device("1001").getJSONArray("streams").getJSONObject(0).put("current_value", "0");
        }
        ViewGroupCommitBtn commit = DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupCommitBtn.class);
        DeviceTestSupport.find(commit, Button.class).performClick();
        assertTrue("the panel's state was not sent", DeviceTestSupport.waitFor(
                () -> "1".equals(DeviceTestSupport.stream("1001", "power")), 15000));
    }

    @Test
    public void radioItemSendsItsValue() throws Exception {
        DeviceTestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "1001");
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();
        assertTrue("the panel has no mode choice", DeviceTestSupport.waitFor(() ->
                DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupControlRadio.class) != null, 15000));
        ViewGroupControlRadio mode = DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupControlRadio.class);
        HealthTestSupport.withText(mode, "阅读").performClick();
        assertTrue("the mode did not reach the device", DeviceTestSupport.waitFor(
                () -> "2".equals(DeviceTestSupport.stream("1001", "mode")), 15000));
    }
}
