package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Treadmill plan: on the plan screen the day's plan is picked and sent; the treadmill receives
 * the plan the backend gave for the plan's steps as the 20-byte packets the app builds ([index]
 * [0x0B][length][17 plan bytes], then [index][next 19 bytes]), and the day's steps show done.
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
        // today's plan of six steps: [minutes][speed km/h x10][incline] each
        int[][] segments = {{5, 50, 0}, {10, 65, 0}, {15, 80, 2}, {10, 96, 4}, {5, 80, 0}, {5, 50, 0}};
        JSONArray steps = new JSONArray();
        for (int[] s : segments) {
            steps.put(new JSONObject().put("startTime", "18:00").put("taskName", "慢跑").put("desc", "速度" + s[1] / 10 + "KM/H")
                    .put("minutes", s[0]).put("speed", s[1]).put("incline", s[2]));
        }
        JSONObject today = new JSONObject().put("taskId", "plan-six").put("date", day(new Date())).put("subTasks", steps);
        synchronized (server.store()) {
            server.store().list("treadmill_plans").put(today);
        }
        try {
            BleHealthDevice treadmill = new BleHealthDevice("AA:BB:CC:DD:EE:31", "treadmill", "RUN001");
            TreadmillTaskActivity screen = planPageOfConnected(server, treadmill);
            assertFalse(HealthTestSupport.texts(screen.findViewById(R.id.list_view)).contains("已完成"));
            int handshake = treadmill.written.size();
            final Fragment planPage = screen.getSupportFragmentManager().findFragmentByTag("task_plan");
            // the page shows a sample plan until the day's plan has come
            assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.texts(planPage.getView()).contains("速度5KM/H"), 15000));
            planPage.getView().findViewById(R.id.task_send).performClick();

            final List<String> expected = packets("06" + "053200" + "0A4100" + "0F5002" + "0A6004" + "055000" + "053200");
            assertTrue(HealthTestSupport.waitFor(() -> treadmill.written.size() >= handshake + expected.size(), 15000));
            List<String> sent = treadmill.writtenHex().subList(handshake, handshake + expected.size());
            assertEquals(expected, sent);

            // the plan screen opened again lists today's steps done
            final TreadmillTaskActivity again = Robolectric.buildActivity(TreadmillTaskActivity.class, screen.getIntent()).setup().get();
            assertTrue(HealthTestSupport.texts(again), HealthTestSupport.waitFor(
                    () -> HealthTestSupport.texts(again.findViewById(R.id.list_view)).contains("18:00  已完成"), 15000));
        } finally {
            synchronized (server.store()) {
                JSONArray plans = server.store().list("treadmill_plans");
                for (int i = plans.length() - 1; i >= 0; i--) {
                    if (plans.opt(i) == today) {
                        plans.remove(i);
                    }
                }
            }
        }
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

    /** The day's plan page open when the phone turns: the page made again shows the day's plan. */
    @Test
    public void planPageShowsTheDaysPlanAfterTheTurn() throws Exception {
        BackendServer.start();
        HealthTestSupport.connectBle();
        Intent plan = new Intent(RuntimeEnvironment.getApplication(), TreadmillTaskActivity.class)
                .putExtra("deviceId", "health-leadsb").putExtra("deviceId_ble", "AA:BB:CC:DD:60:54");
        ActivityController<TreadmillTaskActivity> controller = Robolectric.buildActivity(TreadmillTaskActivity.class, plan).setup();
        final ListView days = (ListView) controller.get().findViewById(R.id.list_view);
        assertTrue(HealthTestSupport.waitFor(() -> days.getAdapter().getCount() > 0, 15000));
        days.performItemClick(days.getChildAt(0), 0, 0);
        assertTrue(HealthTestSupport.waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("task_plan") != null, 5000));

        final Fragment turned = controller.recreate().get().getSupportFragmentManager().findFragmentByTag("task_plan");
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.texts(turned.getView()).contains("速度"), 15000));
    }

    /** The week row stands over the calendar's top, hiding the month's last row (next month's days) beneath it. */
    @Test
    public void theWeekRowCoversTheMonthsLastRow() throws Exception {
        BackendServer.start();
        HealthTestSupport.connectBle();
        Intent plan = new Intent(RuntimeEnvironment.getApplication(), TreadmillTaskActivity.class)
                .putExtra("deviceId", "health-leadsb").putExtra("deviceId_ble", "AA:BB:CC:DD:60:53");
        TreadmillTaskActivity screen = Robolectric.buildActivity(TreadmillTaskActivity.class, plan).setup().get();
        assertEquals(screen.scrollView.getTop(), screen.weekViewPager.getTop());
    }

    /** The phone turned, the calendar shows this week's days again. */
    @Test
    public void aTurnedPhoneShowsTheWeeksDays() throws Exception {
        BackendServer.start();
        HealthTestSupport.connectBle();
        Intent plan = new Intent(RuntimeEnvironment.getApplication(), TreadmillTaskActivity.class)
                .putExtra("deviceId", "health-leadsb").putExtra("deviceId_ble", "AA:BB:CC:DD:60:54");
        TreadmillTaskActivity screen = Robolectric.buildActivity(TreadmillTaskActivity.class, plan).setup().recreate().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(6, otherDaysOfThisWeek(screen).size());
    }

    /**
     * A day is picked, then another before the first day's plan came: the first day's late answer
     * does not put its steps under the second day (here a day without a plan).
     */
    @Test
    public void lateAnswerOfAnEarlierDayIsNotShown() throws Exception {
        BackendServer server = BackendServer.start();
        HealthTestSupport.connectBle();
        Intent plan = new Intent(RuntimeEnvironment.getApplication(), TreadmillTaskActivity.class)
                .putExtra("deviceId", "health-leadsb").putExtra("deviceId_ble", "AA:BB:CC:DD:60:51");
        TreadmillTaskActivity screen = Robolectric.buildActivity(TreadmillTaskActivity.class, plan).setup().get();
        final ListView steps = (ListView) screen.findViewById(R.id.list_view);
        assertTrue(HealthTestSupport.waitFor(() -> steps.getAdapter().getCount() == 3, 15000));
        // the day's last step shows whole below the calendar
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(steps.getChildAt(2).getBottom() <= steps.getHeight());

        List<View> days = otherDaysOfThisWeek(screen);
        final String heldDay = day(days.get(0));
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        // the first day's plan is held back until the second day (no plan) has been answered
        server.on("/h/service/queryUserTask", request -> {
            if (!heldDay.equals(request.param("currentTime", ""))) {
                return Reply.ok(new JSONArray());
            }
            asked.countDown();
            release.await(20, TimeUnit.SECONDS);
            JSONArray subTasks = new JSONArray().put(new JSONObject().put("startTime", "18:00")
                    .put("taskName", "慢跑").put("desc", "速度8KM/H").put("complete", "2"));
            return Reply.ok(new JSONArray().put(new JSONObject().put("taskId", "plan-" + heldDay)
                    .put("date", heldDay).put("subTasks", subTasks)));
        });
        try {
            days.get(0).performClick();
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            days.get(1).performClick();
            assertTrue(HealthTestSupport.waitFor(() -> steps.getAdapter().getCount() == 0, 15000));
            release.countDown();
            assertFalse(HealthTestSupport.waitFor(() -> steps.getAdapter().getCount() > 0, 5000));
        } finally {
            release.countDown();
            new HealthRoutes().register(server);
        }
    }

    /** The days of this week's row of the plan screen's calendar other than today. */
    private static List<View> otherDaysOfThisWeek(TreadmillTaskActivity screen) {
        String today = day(new Date());
        ViewPager week = (ViewPager) screen.findViewById(R.id.week_view_pager);
        List<View> days = new ArrayList<View>();
        for (int p = 0; p < week.getChildCount(); p++) {
            ViewGroup row = (ViewGroup) ((ViewGroup) week.getChildAt(p)).getChildAt(0);
            List<View> others = new ArrayList<View>();
            boolean thisWeek = false;
            for (int c = 0; c < 7; c++) {
                boolean isToday = today.equals(day(row.getChildAt(c)));
                thisWeek |= isToday;
                if (!isToday) {
                    others.add(row.getChildAt(c));
                }
            }
            days = thisWeek ? others : days;
        }
        return days;
    }

    private static String day(View calendarDay) {
        return day(((Calendar) calendarDay.getTag()).getTime());
    }

    private static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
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
