package com.jd.smart.activity.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.DeviceSettingActivity;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.stub.DeviceSocketServer;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.utils.deviceSocket.DeviceService;
import com.jd.smart.utils.deviceSocket.DeviceServiceSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Firmware update: the settings page shows the new version, the description page starts the
 * update, and the update page follows its progress from the device-status socket to the end.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @After
    public void leavePages() throws Exception {
        DeviceTestSupport.leavePages();
    }

    /** Signed in, with the lamp's firmware 1.2.0 waiting. */
    static void signedInWithTheLampsUpdateWaiting() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            BackendServer.start().store().object("firmware").remove("1001");
        }
    }

    /** The settings' firmware row, once it offers a new firmware. */
    static View offeredFirmwareRow(DeviceSettingActivity settings) throws Exception {
        final View firmwareRow = settings.findViewById(R.id.layout4);
        assertTrue("no new firmware offered", DeviceTestSupport.waitFor(() -> firmwareRow.getVisibility() == View.VISIBLE, 15000));
        return firmwareRow;
    }

    @Test
    public void newFirmwareIsInstalledWithItsProgressShown() throws Exception {
        signedInWithTheLampsUpdateWaiting();
        // the status service the app opens at start (the host runs the services it is asked for)
        final DeviceService service = DeviceServiceSupport.open();

        final DeviceSettingActivity settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("1001"));
        final View firmwareRow = offeredFirmwareRow(settings);
        assertEquals("1.2.0", ((TextView) firmwareRow.findViewById(R.id.txt_2)).getText().toString());
        assertEquals(View.VISIBLE, firmwareRow.findViewById(R.id.iv_new).getVisibility());

        firmwareRow.performClick();
        FirmwareDescriptionUI description = DeviceTestSupport.next(settings, FirmwareDescriptionUI.class);
        Button update = (Button) description.findViewById(R.id.btn_update);
        assertEquals("开始升级", update.getText().toString());
        update.performClick();
        final FirmwareUpdateUI updating = DeviceTestSupport.next(description, FirmwareUpdateUI.class);
        final Button use = (Button) updating.findViewById(R.id.btn_update_use);
        assertTrue("the update did not finish", DeviceTestSupport.waitFor(() -> {
            DeviceServiceSupport.deliverStarted(service);
            return use.getVisibility() == View.VISIBLE;
        }, 20000));
        assertEquals("开始使用", use.getText().toString());
        assertEquals("2", updating.updateStatus);

        // done: the update, description and settings pages all close
        use.performClick();
        assertTrue(updating.isFinishing());
        assertTrue(description.isFinishing());
        assertTrue(settings.isFinishing());
    }

    /** The phone turned once the update is done: the page still says so and starts no second update. */
    @Test
    public void aFinishedUpdateStaysFinishedWhenThePhoneTurns() throws Exception {
        signedInWithTheLampsUpdateWaiting();
        final DeviceService service = DeviceServiceSupport.open();
        final DeviceSettingActivity settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("1001"));
        final View firmwareRow = offeredFirmwareRow(settings);
        firmwareRow.performClick();
        FirmwareDescriptionUI description = DeviceTestSupport.next(settings, FirmwareDescriptionUI.class);
        description.findViewById(R.id.btn_update).performClick();
        final ActivityController<FirmwareUpdateUI> updating = DeviceTestSupport.nextController(description, FirmwareUpdateUI.class);
        assertTrue("the update did not finish", DeviceTestSupport.waitFor(() -> {
            DeviceServiceSupport.deliverStarted(service);
            return "2".equals(updating.get().updateStatus);
        }, 20000));

        FirmwareUpdateUI turned = updating.recreate().get();
        assertEquals("恭喜！", ((TextView) turned.findViewById(R.id.tv_update_hint)).getText().toString());
        assertEquals(View.VISIBLE, turned.findViewById(R.id.btn_update_use).getVisibility());
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertNotEquals("ota_update", started.getAction());
        }
    }

    @Test
    public void updateOfALampThatIsOffFailsAndIsRetriedOnceItIsOn() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            JSONObject lamp = new JSONObject(DeviceTestSupport.device("1001").toString());
            BackendServer.start().store().list("user_devices").put(lamp.put("feed_id", "3012").put("device_id", "dev3012").put("device_name", "固件台灯").put("status", "1"));
            BackendServer.start().store().object("firmware").put("3012", new JSONObject()
                    .put("firm_name", "1.3.0").put("status", "1").put("update_info", "修复偶发掉线"));
        }
        final DeviceService service = DeviceServiceSupport.open();
        final DeviceSettingActivity settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("3012"));
        final View firmwareRow = offeredFirmwareRow(settings);
        firmwareRow.performClick();
        FirmwareDescriptionUI description = DeviceTestSupport.next(settings, FirmwareDescriptionUI.class);

        // the lamp is unplugged before the update starts: the update fails and offers a retry
        synchronized (BackendServer.start().store()) {
            DeviceTestSupport.device("3012").put("status", "0");
        }
        description.findViewById(R.id.btn_update).performClick();
        final FirmwareUpdateUI updating = DeviceTestSupport.next(description, FirmwareUpdateUI.class);
        final Button use = (Button) updating.findViewById(R.id.btn_update_use);
        assertTrue("the failure is not shown", DeviceTestSupport.waitFor(() -> {
            DeviceServiceSupport.deliverStarted(service);
            return use.getVisibility() == View.VISIBLE;
        }, 20000));
        assertEquals("重试", use.getText().toString());
        assertEquals("糟糕！", ((TextView) updating.findViewById(R.id.tv_update_hint)).getText().toString());
        // the new firmware is still waiting
        assertEquals("1", BackendServer.start().store().object("firmware").getJSONObject("3012").getString("status"));

        // plugged in again, the retry installs it
        synchronized (BackendServer.start().store()) {
            DeviceTestSupport.device("3012").put("status", "1");
        }
        use.performClick();
        assertTrue("the retried update did not finish", DeviceTestSupport.waitFor(() -> {
            DeviceServiceSupport.deliverStarted(service);
            return "2".equals(updating.updateStatus);
        }, 20000));
        assertEquals("开始使用", use.getText().toString());
    }

    @Test
    public void anotherDevicesFirmwarePageIgnoresTheProgressOfAnUpdateInTheBackground() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            for (String feed : new String[] {"9450", "9451"}) {
                JSONObject lamp = new JSONObject(DeviceTestSupport.device("1001").toString());
                BackendServer.start().store().list("user_devices").put(lamp.put("feed_id", feed).put("device_id", "twb" + feed).put("device_name", "twb固件灯" + feed).put("status", "1"));
                BackendServer.start().store().object("firmware").put(feed, new JSONObject()
                        .put("firm_name", "1.3.0").put("status", "1").put("update_info", "修复偶发掉线"));
            }
        }
        final DeviceService service = DeviceServiceSupport.open();
        DeviceSocketServer.otaHeld = true;
        try {
            // lamp 9450's update is started and left to run in the background
            DeviceSettingActivity settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("9450"));
            final View rowA = settings.findViewById(R.id.layout4);
            assertTrue(DeviceTestSupport.waitFor(() -> rowA.getVisibility() == View.VISIBLE, 15000));
            rowA.performClick();
            final FirmwareDescriptionUI descriptionA = DeviceTestSupport.next(settings, FirmwareDescriptionUI.class);
            descriptionA.findViewById(R.id.btn_update).performClick();
            final FirmwareUpdateUI updatingA = DeviceTestSupport.next(descriptionA, FirmwareUpdateUI.class);
            assertTrue(DeviceTestSupport.waitFor(() -> {
                DeviceServiceSupport.deliverStarted(service);
                return "1".equals(updatingA.updateStatus);
            }, 20000));
            updatingA.onBackPressed();
            ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
            descriptionA.findViewById(R.id.iv_left).performClick();

            // lamp 9451's firmware page is opened and its update started meanwhile
            settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("9451"));
            final View rowB = settings.findViewById(R.id.layout4);
            assertTrue(DeviceTestSupport.waitFor(() -> rowB.getVisibility() == View.VISIBLE, 15000));
            rowB.performClick();
            FirmwareDescriptionUI descriptionB = DeviceTestSupport.next(settings, FirmwareDescriptionUI.class);
            Button updateB = (Button) descriptionB.findViewById(R.id.btn_update);
            assertEquals("开始升级", updateB.getText().toString());
            updateB.performClick();
            FirmwareUpdateUI updatingB = DeviceTestSupport.next(descriptionB, FirmwareUpdateUI.class);

            // 9450's update ends: its own page hears it, 9451's pages do not take it as theirs
            DeviceSocketServer.otaHeld = false;
            assertTrue(DeviceTestSupport.waitFor(() -> "2".equals(updatingA.updateStatus), 20000));
            assertEquals("正在下载固件升级包…", ((TextView) updatingB.findViewById(R.id.tv_update_hint)).getText().toString());
            assertEquals("开始升级", updateB.getText().toString());
        } finally {
            DeviceSocketServer.otaHeld = false;
        }
    }
}
