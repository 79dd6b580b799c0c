package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.stub.Reply;
import com.jd.smart.stub.device.BleHealthDevice;
import com.xtremeprog.sdk.ble.StandInRadio;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Treadmill plan: on the plan screen the day's plan is picked and sent; the treadmill receives
 * the plan the backend gave as the 20-byte packets the app builds ([index][0x0B][length][17 plan
 * bytes], then [index][next 19 bytes]).
 */
@RunWith(RobolectricTestRunner.class)
public class TreadmillTaskActivityTest {

    @After
    public void clearRadio() {
        StandInRadio.clear();
    }

    @Test
    public void planIsWrittenToTheTreadmill() throws Exception {
        BackendServer server = BackendServer.start();
        BleHealthDevice treadmill = new BleHealthDevice("AA:BB:CC:DD:EE:31", "treadmill", "RUN001");
        TreadmillTaskActivity screen = planPageOfConnected(server, treadmill);
        int handshake = treadmill.written.size();
        Fragment planPage = screen.getSupportFragmentManager().findFragmentByTag("task_plan");
        planPage.getView().findViewById(R.id.task_send).performClick();

        final List<String> expected = packets(HealthRoutes.planHex());
        assertTrue(HealthTestSupport.waitFor(() -> treadmill.written.size() >= handshake + expected.size(), 15000));
        List<String> sent = treadmill.writtenHex().subList(handshake, handshake + expected.size());
        assertEquals(expected, sent);
    }

    /** A plan shorter than the first packet's room (three steps, 10 bytes) goes out as one packet. */
    @Test
    public void shortPlanIsWrittenInOnePacket() throws Exception {
        BackendServer server = BackendServer.start();
        final String plan = "03" + "053200" + "1E5000" + "053200";
        server.on("/h/service/executeUserTask", request -> Reply.ok(new JSONObject().put("bleCom", "0x" + plan).toString()));
        try {
            final BleHealthDevice treadmill = new BleHealthDevice("AA:BB:CC:DD:EE:33", "treadmill", "RUN001");
            TreadmillTaskActivity screen = planPageOfConnected(server, treadmill);
            final int handshake = treadmill.written.size();
            screen.getSupportFragmentManager().findFragmentByTag("task_plan").getView().findViewById(R.id.task_send).performClick();

            assertTrue(HealthTestSupport.waitFor(() -> treadmill.written.size() > handshake, 15000));
            assertEquals(packets(plan), treadmill.writtenHex().subList(handshake, handshake + 1));
        } finally {
            new HealthRoutes().register(server);
        }
    }

    /** The treadmill switched off while its plan page is open: the page says it is not connected. */
    @Test
    public void planPageShowsTheTreadmillGone() throws Exception {
        BackendServer server = BackendServer.start();
        BleHealthDevice treadmill = new BleHealthDevice("AA:BB:CC:DD:EE:32", "treadmill", "RUN001");
        TreadmillTaskActivity screen = planPageOfConnected(server, treadmill);
        final TextView status = (TextView) screen.getSupportFragmentManager().findFragmentByTag("task_plan")
                .getView().findViewById(R.id.device_status);
        assertEquals("已连接", status.getText().toString());

        StandInRadio.remove(treadmill.address);
        screen.bleClient.b(treadmill.address);
        assertTrue(status.getText().toString(),
                HealthTestSupport.waitFor(() -> "未连接".equals(status.getText().toString()), 5000));
    }

    /**
     * The treadmill's screen connects to the treadmill (F0, F2, F1 handshake); its plan entry opens
     * the plan screen as TreadmillItemFragment does, and the first step opens the day's plan page.
     */
    private static TreadmillTaskActivity planPageOfConnected(BackendServer server, BleHealthDevice treadmill) throws Exception {
        JSONObject device = HealthRoutes.bind(server.store(), "RUN001", treadmill.bleId());
        StandInRadio.put(treadmill);
        HealthTestSupport.connectBle();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TreadmillActivity.class)
                .putExtra("deviceId", device.getString("deviceId"));
        Robolectric.buildActivity(TreadmillActivity.class, open).setup();
        assertTrue(HealthTestSupport.waitFor(() -> treadmill.written.size() >= 3, 20000));

        Intent plan = new Intent(RuntimeEnvironment.getApplication(), TreadmillTaskActivity.class)
                .putExtra("deviceId", device.getString("deviceId"))
                .putExtra("deviceId_ble", treadmill.bleId())
                .putExtra("action", "com.xtremeprog.sdk.ble.gatt_connected")
                .putExtra("_isConnected", true);
        final TreadmillTaskActivity screen = Robolectric.buildActivity(TreadmillTaskActivity.class, plan).setup().get();
        final ListView days = (ListView) screen.findViewById(R.id.list_view);
        assertTrue(HealthTestSupport.waitFor(() -> days.getAdapter().getCount() > 0, 15000));
        days.performItemClick(days.getChildAt(0), 0, 0);
        assertTrue(HealthTestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("task_plan") != null
                && screen.getSupportFragmentManager().findFragmentByTag("task_plan").getView() != null, 5000));
        return screen;
    }

    /** A day that has no plan shows no steps, not those of the day shown before. */
    @Test
    public void dayWithoutPlanShowsNoSteps() throws Exception {
        BackendServer server = BackendServer.start();
        HealthTestSupport.connectBle();
        Intent plan = new Intent(RuntimeEnvironment.getApplication(), TreadmillTaskActivity.class)
                .putExtra("deviceId", "health-leadsb").putExtra("deviceId_ble", "AA:BB:CC:DD:60:50");
        TreadmillTaskActivity screen = Robolectric.buildActivity(TreadmillTaskActivity.class, plan).setup().get();
        final ListView steps = (ListView) screen.findViewById(R.id.list_view);
        assertTrue(HealthTestSupport.waitFor(() -> steps.getAdapter().getCount() == 3, 15000));

        // Another day of this week's row is picked: the backend has no plan for it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = format.format(new Date());
        ViewPager week = (ViewPager) screen.findViewById(R.id.week_view_pager);
        View restDay = null;
        for (int p = 0; p < week.getChildCount(); p++) {
            ViewGroup row = (ViewGroup) ((ViewGroup) week.getChildAt(p)).getChildAt(0);
            View other = null;
            boolean thisWeek = false;
            for (int c = 0; c < 7; c++) {
                boolean isToday = today.equals(format.format(((Calendar) row.getChildAt(c).getTag()).getTime()));
                thisWeek |= isToday;
                other = isToday ? other : row.getChildAt(c);
            }
            restDay = thisWeek ? other : restDay;
        }
        String day = format.format(((Calendar) restDay.getTag()).getTime());
        server.store().list("treadmill_rest_days").put(day);
        try {
            restDay.performClick();
            assertTrue(HealthTestSupport.waitFor(() -> steps.getAdapter().getCount() == 0, 8000));
        } finally {
            server.store().put("treadmill_rest_days", new JSONArray());
        }
    }

    /** The plan split as the app's protocol does it. */
    private static List<String> packets(String planHex) {
        byte[] plan = new byte[planHex.length() / 2];
        for (int i = 0; i < plan.length; i++) {
            plan[i] = (byte) Integer.parseInt(planHex.substring(2 * i, 2 * i + 2), 16);
        }
        List<String> out = new ArrayList<String>();
        int count = (plan.length + 2 + 18) / 19;
        for (int i = 0; i < count; i++) {
            byte[] p = new byte[20];
            p[0] = (byte) i;
            if (i == 0) {
                p[1] = 0x0B;
                p[2] = (byte) plan.length;
                System.arraycopy(plan, 0, p, 3, Math.min(17, plan.length));
            } else {
                int from = 17 + (i - 1) * 19;
                System.arraycopy(plan, from, p, 1, Math.min(19, plan.length - from));
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : p) {
                sb.append(String.format("%02X", b & 0xff));
            }
            out.add(sb.toString());
        }
        return out;
    }
}
