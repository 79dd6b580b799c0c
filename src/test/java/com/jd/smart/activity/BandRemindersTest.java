package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.jd.smart.R;
import com.jd.smart.db.FunctionStoreImpl;
import com.jd.smart.model.dev.DevFunction;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.stub.device.BleHealthDevice;
import com.jd.smart.view.WheelView;
import com.xtremeprog.sdk.ble.StandInRadio;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


/**
 * Band reminders: from the band's page (settings, its functions) an alarm is set and switched on;
 * the band receives it as the F4 command the app builds and, once the band confirms, the setting is
 * kept. With the call alert on, a ringing call is forwarded to the band by PhoneReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class BandRemindersTest {

    @After
    public void clearRadio() {
        StandInRadio.clear();
    }

    @Test
    public void alarmAndCallAlertReachTheBand() throws Exception {
        // the user's only health device is this band
        BackendServer server = HealthTestSupport.healthUser();
        final BleHealthDevice band = new BleHealthDevice("AA:BB:CC:DD:EE:51", "band", "BAND01");
        JSONObject device = HealthRoutes.bind(server.store(), "BAND01", band.bleId());
        Application app = RuntimeEnvironment.getApplication();
        final SportDevFunctionActivity functions = functions(bandSettings(band, device));

        // Edit alarm 1: 07:30 on Monday and Wednesday; then leave editing and switch it on.
        functions.findViewById(R.id.tv_right).performClick();
        functions.findViewById(R.id.layout_alarm1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(functions).getNextStartedActivityForResult();
        AlarmSetActivity alarm = Robolectric.buildActivity(AlarmSetActivity.class, pick.intent).setup().get();
        ((WheelView) alarm.findViewById(R.id.timeH)).setCurrentItem(7);
        ((WheelView) alarm.findViewById(R.id.timeM)).setCurrentItem(30);
        alarm.findViewById(R.id.iv_1).performClick();
        alarm.findViewById(R.id.iv_3).performClick();
        alarm.findViewById(R.id.tv_ok).performClick();
        shadowOf(functions).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(alarm).getResultIntent());
        functions.findViewById(R.id.tv_right).performClick();
        functions.findViewById(R.id.layout_alarm1).performClick();

        // [0][F4][len 12][1: alarm] alarm 1, on, 07:30, Monday and Wednesday
        final String command = "00F40C01" + "0101071E" + "01000100000000" + "0000000000";
        assertTrue(band.writtenHex().toString(), HealthTestSupport.waitFor(() -> band.writtenHex().contains(command), 5000));
        assertTrue("not kept", HealthTestSupport.waitFor(() -> {
            DevFunction kept = new FunctionStoreImpl().getFunction(band.address);
            return kept.alarm1_alart && "07".equals(kept.alarm1_h) && "30".equals(kept.alarm1_m);
        }, 5000));
        assertEquals("07:30", ((android.widget.TextView) functions.findViewById(R.id.tv_time1)).getText().toString());

        // Call alert on; a ringing call reaches the band as [0][F5][len][1: call][number digits].
        functions.findViewById(R.id.layout_phone).performClick();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra("incoming_number", "13800138000"));
        final String call = "00F50C01" + "3133383030313338303030" + "0000000000";
        assertTrue(band.writtenHex().toString(), HealthTestSupport.waitFor(() -> band.writtenHex().contains(call), 5000));
    }

    /**
     * An alarm and the sitting reminder switched on without a time of their own, and the alarm off
     * again, leave the call alert as it was: all read back when the band's functions are opened again.
     */
    @Test
    public void alarmSwitchedOnAndOffKeepsTheCallAlertOnReopening() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        final BleHealthDevice band = new BleHealthDevice("AA:BB:CC:DD:28:02", "band", "BAND01");
        JSONObject device = HealthRoutes.bind(server.store(), "BAND01", band.bleId());
        HealthDeviceSettingActivity settings = bandSettings(band, device);
        SportDevFunctionActivity functions = functions(settings);

        // call alert on, then alarm 2 switched on as it is (no time picked)
        functions.findViewById(R.id.layout_phone).performClick();
        functions.findViewById(R.id.layout_alarm2).performClick();
        assertTrue(band.writtenHex().toString(), HealthTestSupport.waitFor(
                () -> band.writtenHex().contains("00F40C01" + "0201" + "0000" + "00000000000000" + "0000000000"), 5000));
        assertTrue(HealthTestSupport.waitFor(() -> new FunctionStoreImpl().getFunction(band.address).alarm2_alart, 5000));
        // the sitting reminder: [0][F4][len 8][2: sitting] on, no interval, 00:00 - 00:00
        functions.findViewById(R.id.layout_site).performClick();
        assertTrue(band.writtenHex().toString(), HealthTestSupport.waitFor(
                () -> band.writtenHex().contains("00F40802" + "01000000000000" + "000000000000000000"), 5000));
        HealthTestSupport.waitFor(() -> new FunctionStoreImpl().getFunction(band.address).site_alart, 5000);
        // alarm 2 switched off again, still without a time
        functions.findViewById(R.id.layout_alarm2).performClick();
        assertTrue("alarm 2 not kept off", HealthTestSupport.waitFor(() -> !new FunctionStoreImpl().getFunction(band.address).alarm2_alart, 5000));

        SportDevFunctionActivity again = functions(settings);
        assertTrue("call alert lost", ((android.widget.CheckBox) again.findViewById(R.id.cb_phone)).isChecked());
        assertFalse("alarm 2 not kept off", ((android.widget.CheckBox) again.findViewById(R.id.cb_alarm2)).isChecked());
        assertTrue("sitting reminder not kept", ((android.widget.CheckBox) again.findViewById(R.id.cb_site)).isChecked());
    }

    /** The sitting reminder's hours, once picked, show in its row under its name. */
    @Test
    public void sittingReminderHoursShowUnderItsName() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        final BleHealthDevice band = new BleHealthDevice("AA:BB:CC:DD:28:03", "band", "BAND01");
        JSONObject device = HealthRoutes.bind(server.store(), "BAND01", band.bleId());
        SportDevFunctionActivity functions = functions(bandSettings(band, device));
        functions.findViewById(R.id.tv_right).performClick();
        functions.findViewById(R.id.layout_site).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(functions).getNextStartedActivityForResult();
        LongSiteSettingActivity site = Robolectric.buildActivity(LongSiteSettingActivity.class, pick.intent).setup().get();
        ((WheelView) site.findViewById(R.id.start_timeH)).setCurrentItem(8);
        ((WheelView) site.findViewById(R.id.end_timeH)).setCurrentItem(18);
        site.findViewById(R.id.iv_0).performClick();
        site.findViewById(R.id.tv_ok).performClick();
        shadowOf(functions).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(site).getResultIntent());
        String row = HealthTestSupport.texts(functions.findViewById(R.id.layout_site));
        assertTrue(row, row.contains("久坐提醒") && row.contains("08:00 - 18:00"));
    }

    /** The rows' arrows to the pickers show only while editing, as arrows; leaving editing, the titles look as they did. */
    @Test
    public void arrowsShowOnlyWhileEditing() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        BleHealthDevice band = new BleHealthDevice("AA:BB:CC:DD:28:04", "band", "BAND01");
        JSONObject device = HealthRoutes.bind(server.store(), "BAND01", band.bleId());
        SportDevFunctionActivity functions = functions(bandSettings(band, device));
        android.view.View arrow = functions.findViewById(R.id.layout_site).findViewById(R.id.iv_right);
        assertFalse(arrow.isShown());
        android.widget.TextView phone = (android.widget.TextView) functions.findViewById(R.id.tv_phone);
        int atOpen = phone.getCurrentTextColor();
        functions.findViewById(R.id.tv_right).performClick();
        assertTrue(arrow.isShown());
        assertEquals(R.drawable.icon_arrow, shadowOf(((android.widget.ImageView) arrow).getDrawable()).getCreatedFromResId());
        functions.findViewById(R.id.tv_right).performClick();
        assertEquals(atOpen, phone.getCurrentTextColor());
    }

    /**
     * A long SMS comes as one broadcast holding its parts: with the SMS alert on, the band is told
     * of it once.
     */
    @Test
    public void longSmsAlertsTheBandOnce() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        final BleHealthDevice band = new BleHealthDevice("AA:BB:CC:DD:92:00", "band", "BAND01");
        JSONObject device = HealthRoutes.bind(server.store(), "BAND01", band.bleId());
        SportDevFunctionActivity functions = functions(bandSettings(band, device));
        functions.findViewById(R.id.layout_sms).performClick();
        assertTrue(HealthTestSupport.waitFor(() -> new FunctionStoreImpl().getFunction(band.address).sms_alart, 5000));

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("format", "3gpp").putExtra("pdus", new Object[]{smsPart(1), smsPart(2)}));
        final String sms = "00F50C02" + "3133383030313338303030" + "0000000000";
        assertTrue(band.writtenHex().toString(), HealthTestSupport.waitFor(() -> band.writtenHex().contains(sms), 5000));
        assertEquals(1, Collections.frequency(band.writtenHex(), sms));
    }

    /** Part n of a two-part SMS from 13800138000 as the phone receives it (SMS-DELIVER, UCS2). */
    private static byte[] smsPart(int n) {
        // no SMSC, header present; sender; PID, UCS2; time stamp; 12 bytes: header (ref A5) and "sec"
        String hex = "0044" + "0B813108108300F0" + "0008" + "62215141000000" + "0C" + "050003A5020" + n + "007300650063";
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return pdu;
    }

    /**
     * The band's settings: the health tab's sport screen connects to the band (F0, F2, F1), then
     * the band's page, opened as the device list opens it, and its settings.
     */
    private static HealthDeviceSettingActivity bandSettings(BleHealthDevice band, JSONObject device) throws Exception {
        StandInRadio.put(band);
        HealthTestSupport.connectBle();
        SportsActivity sports = Robolectric.buildActivity(SportsActivity.class).setup().get();
        assertTrue(HealthTestSupport.waitFor(() -> band.written.size() >= 3, 20000));
        HealthDetailsActivity.start(sports, HealthTestSupport.bandModel(device));
        HealthTestSupport.next(SportsDetailsActivity.class).findViewById(R.id.iv_right).performClick();
        return HealthTestSupport.next(HealthDeviceSettingActivity.class);
    }

    /** The band's functions, opened from its settings, once they are read. */
    private static SportDevFunctionActivity functions(HealthDeviceSettingActivity settings) throws Exception {
        settings.findViewById(R.id.layout2).performClick();
        final SportDevFunctionActivity functions = HealthTestSupport.next(SportDevFunctionActivity.class);
        assertTrue(HealthTestSupport.waitFor(() -> functions.devFunction != null, 5000));
        return functions;
    }
}
