package com.jd.smart.activity.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.dynamiclayout.view.ViewGroupTimerTask;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.view.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Timers of a device: from the device page's timer control, a timer added on the task list's add
 * screen is listed; a single run that has run is switched on again for its next time; a refresh
 * while deleting keeps only the cancel button.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start();
    }

    @After
    public void leavePages() throws Exception {
        DeviceTestSupport.leavePages();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The lamp's device page: its timer control opens the lamp's timed tasks. */
    static ActivityController<TaskListActivity> openLampTasks() throws Exception {
        ModelDetailActivity page = DeviceTestSupport.openDevicePage("1001");
        assertTrue(DeviceTestSupport.waitFor(() -> DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupTimerTask.class) != null, 15000));
        ViewGroupTimerTask timer = DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupTimerTask.class);
        DeviceTestSupport.find(timer, ImageView.class).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(TaskListActivity.class, open).setup();
    }

    @Test
    public void timerAddedIsListed() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (server.store()) {
            server.store().put("timers", new JSONArray());
        }
        ActivityController<TaskListActivity> controller = openLampTasks();
        final TaskListActivity list = controller.get();
        waitFor(() -> list.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(0, list.taskAdapter.getCount());
        // out of edit mode: cancel is hidden until delete is tapped
        assertEquals(View.GONE, list.findViewById(R.id.bt_cancle).getVisibility());

        list.findViewById(R.id.bt_addtask).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        final TimerAddActivity add = Robolectric.buildActivity(TimerAddActivity.class, addIntent).setup().get();
        // The time comes back from the picker, once it has read the server's time.
        add.findViewById(R.id.layout_time).performClick();
        Intent pickerIntent = shadowOf(add).getNextStartedActivity();
        final TimerPickerActivty picker = Robolectric.buildActivity(TimerPickerActivty.class, pickerIntent).setup().get();
        ((WheelView) picker.findViewById(R.id.wv_timing_hour)).setCurrentItem(22);
        ((WheelView) picker.findViewById(R.id.wv_timing_minute)).setCurrentItem(30);
        picker.findViewById(R.id.btn_confirm).performClick();
        waitFor(picker::isFinishing);
        shadowOf(add).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("开", ((TextView) add.findViewById(R.id.tv_action)).getText().toString());
        // Repeated weekly on the day after tomorrow (the repeat screen's days run Monday to Sunday).
        add.findViewById(R.id.layout_repeat).performClick();
        Intent repeatIntent = shadowOf(add).getNextStartedActivity();
        TimerRepeatActivity repeat = Robolectric.buildActivity(TimerRepeatActivity.class, repeatIntent).setup().get();
        int[] days = {R.id.layout_monday, R.id.layout_tuesday, R.id.layout_wednesday, R.id.layout_thursday,
                R.id.layout_friday, R.id.layout_saturday, R.id.layout_sunday};
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DAY_OF_MONTH, 2);
        int day = (inTwoDays.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // the last row is reached on the screen, scrolled to
        View sunday = repeat.findViewById(R.id.layout_sunday);
        sunday.requestRectangleOnScreen(new android.graphics.Rect(0, 0, sunday.getWidth(), sunday.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sunday.getGlobalVisibleRect(new android.graphics.Rect()));
        ViewGroup chosen = (ViewGroup) repeat.findViewById(days[day]);
        chosen.performClick();
        // The chosen day's row names it and draws its tick; the next day's draws none.
        assertEquals("周" + "一二三四五六日".charAt(day), ((TextView) chosen.getChildAt(0)).getText().toString());
        assertTrue(((ImageView) chosen.getChildAt(1)).getDrawable().getCurrent() instanceof GradientDrawable);
        ViewGroup next = (ViewGroup) repeat.findViewById(days[(day + 1) % 7]);
        assertTrue(((ImageView) next.getChildAt(1)).getDrawable().getCurrent() instanceof ColorDrawable);
        repeat.findViewById(R.id.btn_confirm).performClick();
        shadowOf(add).receiveResult(repeatIntent, Activity.RESULT_OK, shadowOf(repeat).getResultIntent());
        add.findViewById(R.id.btn_confirm).performClick();
        waitFor(add::isFinishing);
        assertEquals(1, server.store().list("timers").length());

        // Back on the list, the refresh shows it.
        controller.pause().resume();
        waitFor(() -> list.taskAdapter.getCount() == 1);
        View row = list.taskAdapter.getView(0, null, list.listView);
        assertEquals("22:30", ((TextView) row.findViewById(R.id.tv_task_time)).getText().toString());
        assertEquals("开", ((TextView) row.findViewById(R.id.tv_task_action)).getText().toString());
        // Opened, it counts down to that day: more than a day away.
        list.listView.performItemClick(row, 0, 0);
        final TimerAddActivity edit = Robolectric.buildActivity(TimerAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        final TextView hint = (TextView) edit.findViewById(R.id.tv_time_hint);
        waitFor(() -> hint.getText().toString().endsWith(")"));
        assertTrue(hint.getText().toString(), hint.getText().toString().contains("天"));
    }

    @Test
    public void timersSavedOnAPersianPhoneAreSentInWesternDigits() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("fa", "IR"));
        try {
            DeviceTestSupport.signIn();
            // a single run at 22:30 three days ago, which has run and is off
            Calendar past = Calendar.getInstance();
            past.add(Calendar.DAY_OF_MONTH, -3);
            synchronized (server.store()) {
                server.store().put("timers", new JSONArray().put(lampTimer("901").put("task_status", "0").put("task_time_express",
                        "30_22_" + past.get(Calendar.DAY_OF_MONTH) + "_" + (past.get(Calendar.MONTH) + 1) + "_*_" + past.get(Calendar.YEAR))));
            }
            final TaskListActivity list = openLampTasks().get();
            waitFor(() -> list.taskAdapter.getCount() == 1);
            // switched on again from the list, then one more added from the add screen
            list.taskAdapter.getView(0, null, list.listView).findViewById(R.id.cb_task_state).performClick();
            waitFor(() -> "1".equals(list.taskAdapter.getItem(0).getState()));
            list.findViewById(R.id.bt_addtask).performClick();
            TimerAddActivity add = Robolectric.buildActivity(TimerAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            add.findViewById(R.id.layout_time).performClick();
            Intent pickerIntent = shadowOf(add).getNextStartedActivity();
            TimerPickerActivty picker = Robolectric.buildActivity(TimerPickerActivty.class, pickerIntent).setup().get();
            ((WheelView) picker.findViewById(R.id.wv_timing_hour)).setCurrentItem(22);
            ((WheelView) picker.findViewById(R.id.wv_timing_minute)).setCurrentItem(30);
            picker.findViewById(R.id.btn_confirm).performClick();
            waitFor(picker::isFinishing);
            shadowOf(add).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            // saved as a single run (the add screen's default)
            add.findViewById(R.id.btn_confirm).performClick();
            waitFor(add::isFinishing);
            for (int i = 0; i < 2; i++) {
                JSONObject timer = server.store().list("timers").getJSONObject(i);
                assertTrue(timer.getString("task_time_express"), timer.getString("task_time_express").matches("30_22_\\d+_\\d+_\\*_\\d{4}"));
                assertTrue(timer.getString("app_time"), timer.getString("app_time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void singleRunThatHasRunIsSwitchedOnForItsNextTime() throws Exception {
        DeviceTestSupport.signIn();
        // A single run at 07:00 three days ago: it has run, so it is off.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -3);
        String express = "0_7_" + past.get(Calendar.DAY_OF_MONTH) + "_" + (past.get(Calendar.MONTH) + 1) + "_*_" + past.get(Calendar.YEAR);
        synchronized (server.store()) {
            server.store().put("timers", new JSONArray().put(new JSONObject().put("task_id", "900").put("task_status", "0")
                    .put("task_time_express", express).put("task_express", new JSONArray().put(new JSONObject()
                            .put("feed_id", "1001").put("stream", new JSONArray().put(new JSONObject()
                                    .put("stream_id", "power").put("stream_value", "1")))))));
        }
        final TaskListActivity list = openLampTasks().get();
        waitFor(() -> list.taskAdapter.getCount() == 1);
        View row = list.taskAdapter.getView(0, null, list.listView);
        row.findViewById(R.id.cb_task_state).performClick();
        waitFor(() -> list.taskAdapter.getCount() == 1 && "1".equals(list.taskAdapter.getItem(0).getState()));
        assertEquals("重新启用任务成功", ShadowToast.getTextOfLatestToast());
        // Switched on, it runs again at 07:00 today or tomorrow, not on its passed day.
        String[] e = server.store().list("timers").getJSONObject(0).getString("task_time_express").split("_");
        Calendar next = Calendar.getInstance();
        next.set(Integer.parseInt(e[5]), Integer.parseInt(e[3]) - 1, Integer.parseInt(e[2]), 7, 0, 0);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(String.join("_", e), next.after(yesterday));
    }

    /** On a Persian phone too: the log asks for its days in Western digits. */
    @Test
    public void executionLogListsTheTimersRun() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("fa", "IR"));
        try {
            DeviceTestSupport.signIn();
            synchronized (server.store()) {
                server.store().put("timers", new JSONArray());
                server.store().put("timer_logs", new JSONArray().put(new JSONObject().put("feed_id", "1001").put("task_id", "7700")
                        .put("exec_time", day(-2) + " 22:30").put("stream_value", "1").put("task_time_express", "30_22_*_*_*_*").put("result", "0")));
            }
            TaskListActivity list = openLampTasks().get();
            list.findViewById(R.id.iv_right).performClick();
            final ExecutionLogActivity log = Robolectric.buildActivity(ExecutionLogActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            waitFor(() -> log.listView.getChildCount() == 2);
            View row = log.logAdapter.getView(1, null, log.listView);
            assertEquals("22:30,开,每天", ((TextView) row.findViewById(R.id.tv_txt1)).getText().toString());
            assertEquals("执行成功", ((TextView) row.findViewById(R.id.tv_txt2)).getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The date days from today, as the backend writes it. */
    static String day(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    @Test
    public void aTimerOfJustBeforeMidnightIsRunAndLoggedWhenLookedAtAfterIt() throws Exception {
        DeviceTestSupport.signIn();
        // the phone and the backend at 00:05; a daily timer of 23:59 saved ten minutes ago
        long now = System.currentTimeMillis();
        long offset = Math.floorMod(5 * 60000L - now, 86400000L);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000L ? offset - 86400000L : offset), "edge"));
        try {
            synchronized (server.store()) {
                server.store().put("timer_logs", new JSONArray());
                server.store().put("timers", new JSONArray().put(lampTimer("7660").put("task_time_express", "59_23_*_*_*_*")
                        .put("saved_at", now - 600000L)));
            }
            TaskListActivity list = openLampTasks().get();
            list.findViewById(R.id.iv_right).performClick();
            final ExecutionLogActivity log = Robolectric.buildActivity(ExecutionLogActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
            waitFor(() -> log.listView.getChildCount() == 2);
            assertEquals("执行成功", ((TextView) log.logAdapter.getView(1, null, log.listView).findViewById(R.id.tv_txt2)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A lamp timer of these tests, by its id. */
    static JSONObject lampTimer(String id) throws Exception {
        return new JSONObject().put("task_id", id).put("task_status", "1").put("task_time_express", "30_22_*_*_*_*")
                .put("task_express", new JSONArray().put(new JSONObject().put("feed_id", "1001").put("stream",
                        new JSONArray().put(new JSONObject().put("stream_id", "power").put("stream_value", "1")))));
    }

    @Test
    public void aRefreshWhileDeletingKeepsOnlyTheCancelButton() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (server.store()) {
            server.store().put("timers", new JSONArray().put(lampTimer("7650")));
        }
        ActivityController<TaskListActivity> controller = openLampTasks();
        final TaskListActivity list = controller.get();
        waitFor(() -> list.taskAdapter.getCount() == 1);
        list.findViewById(R.id.bt_deltask).performClick();
        assertTrue(list.taskAdapter.isEditMode());
        // The list refreshes (every 30 seconds and on coming back) while the user is deleting; a
        // timer added meanwhile shows.
        synchronized (server.store()) {
            server.store().list("timers").put(lampTimer("7651"));
        }
        controller.pause().resume();
        waitFor(() -> list.taskAdapter.getCount() == 2);
        assertTrue(list.taskAdapter.isEditMode());
        assertEquals(View.VISIBLE, list.findViewById(R.id.bt_cancle).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.bt_deltask).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.bt_addtask).getVisibility());
    }

    /** The list comes back (pause, resume): its refresh asks the server and the answer is held back. */
    static void refreshUnderWay(ActivityController<TaskListActivity> controller) throws Exception {
        controller.pause().resume();
        for (int i = 0; i < 500 && controller.get().paused; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        Thread.sleep(1000);
    }

    @Test
    public void aTimerDeletedWhileTheListRefreshesLeavesIt() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (server.store()) {
            server.store().put("timers", new JSONArray().put(lampTimer("9452")).put(lampTimer("9453")));
        }
        ActivityController<TaskListActivity> controller = openLampTasks();
        final TaskListActivity list = controller.get();
        waitFor(() -> list.taskAdapter.getCount() == 2);
        list.findViewById(R.id.bt_deltask).performClick();
        // the list's refresh (every 30 seconds and on coming back) has asked the server and its
        // answer is not yet shown when the user taps a timer's delete
        refreshUnderWay(controller);
        list.taskAdapter.getView(0, null, list.listView).findViewById(R.id.bt_task_delete).performClick();
        waitFor(() -> server.store().list("timers").length() == 1 && list.taskAdapter.getCount() == 1);
        assertEquals("9453", list.taskAdapter.getItem(0).getId());
    }

    @Test
    public void aTimerSwitchedOffWhileTheListRefreshesShowsOff() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (server.store()) {
            server.store().put("timers", new JSONArray().put(lampTimer("9454")));
        }
        ActivityController<TaskListActivity> controller = openLampTasks();
        final TaskListActivity list = controller.get();
        waitFor(() -> list.taskAdapter.getCount() == 1);
        // the refresh has asked the server and its answer is not yet shown when the user switches
        // the timer off
        refreshUnderWay(controller);
        list.taskAdapter.getView(0, null, list.listView).findViewById(R.id.cb_task_state).performClick();
        waitFor(() -> "0".equals(server.store().list("timers").getJSONObject(0).optString("task_status"))
                && "0".equals(list.taskAdapter.getItem(0).getState()));
    }

    @Test
    public void deleteIsOfferedOnlyOnceTimersAreListed() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (server.store()) {
            server.store().put("timers", new JSONArray());
        }
        TaskListActivity list = openLampTasks().get();
        // the list has not come yet: there is nothing to delete
        assertEquals(View.GONE, list.findViewById(R.id.bt_deltask).getVisibility());
    }

    @Test
    public void anEmptyTaskListAndLogSaySo() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (server.store()) {
            server.store().put("timers", new JSONArray());
            server.store().put("timer_logs", new JSONArray());
        }
        TaskListActivity list = openLampTasks().get();
        final TextView noTask = (TextView) list.findViewById(R.id.tv_notask);
        waitFor(noTask::isShown);
        assertEquals("暂无定时任务", noTask.getText().toString());
        list.findViewById(R.id.iv_right).performClick();
        ExecutionLogActivity log = Robolectric.buildActivity(ExecutionLogActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView noLog = (TextView) log.findViewById(R.id.empty_view);
        assertTrue(noLog.isShown());
        assertEquals("暂无执行记录", noLog.getText().toString());
    }

    @Test
    public void theAddScreenShowsItsChoicesInTheRowsThatOpenThemAndThePickerOnlyItsTabsWheels() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (server.store()) {
            server.store().put("timers", new JSONArray());
        }
        final TaskListActivity list = openLampTasks().get();
        waitFor(() -> list.emptyView.getVisibility() == View.VISIBLE);
        list.findViewById(R.id.bt_addtask).performClick();
        TimerAddActivity add = Robolectric.buildActivity(TimerAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // each row the user taps shows what it holds
        assertEquals("只执行一次", ((TextView) add.findViewById(R.id.layout_repeat).findViewById(R.id.tv_repeat)).getText().toString());
        assertEquals("开", ((TextView) add.findViewById(R.id.layout_action).findViewById(R.id.tv_action)).getText().toString());
        assertEquals("请选择定时时间", ((TextView) add.findViewById(R.id.layout_time).findViewById(R.id.tv_time)).getText().toString());
        // the action list ticks the chosen action alone
        add.findViewById(R.id.layout_action).performClick();
        ViewGroup actions = Robolectric.buildActivity(TimerActionActivity.class, shadowOf(add).getNextStartedActivity()).setup().get().findViewById(R.id.list_view);
        for (int i = 0; i < actions.getChildCount(); i++) {
            ViewGroup r = (ViewGroup) actions.getChildAt(i);
            assertEquals(((TextView) r.getChildAt(0)).getText().equals("开"), ((ImageView) r.getChildAt(1)).getDrawable().getCurrent() instanceof GradientDrawable);
        }
        // each a full tap target
        assertEquals(52, actions.getChildAt(0).getHeight());
        add.findViewById(R.id.layout_time).performClick();
        TimerPickerActivty picker = Robolectric.buildActivity(TimerPickerActivty.class, shadowOf(add).getNextStartedActivity()).setup().get();
        TextView timing = (TextView) picker.findViewById(R.id.tv_timing);
        TextView countdown = (TextView) picker.findViewById(R.id.tv_countdown);
        countdown.performClick();
        // the countdown tab is marked and only its wheels show; the button says what it does
        assertTrue(countdown.getCurrentTextColor() != timing.getCurrentTextColor());
        assertTrue(picker.findViewById(R.id.wv_countdown_hour).isShown());
        assertTrue(!picker.findViewById(R.id.wv_timing_hour).isShown());
        assertEquals("确定", ((TextView) picker.findViewById(R.id.btn_confirm)).getText().toString());
    }
}
