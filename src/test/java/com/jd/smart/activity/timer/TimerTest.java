package com.jd.smart.activity.timer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.TimerStreamAO;
import com.jd.smart.stub.BackendServer;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Timers of a device: a timer added from the task list's add screen is listed.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    static TimerStreamAO lampPower() {
        TimerStreamAO stream = new TimerStreamAO();
        stream.setFeed_id("1001");
        stream.setStream_id("power");
        stream.setStream_name("开关");
        List<Map<String, String>> des = new ArrayList<Map<String, String>>();
        Map<String, String> on = new HashMap<String, String>();
        on.put("1", "开");
        Map<String, String> off = new HashMap<String, String>();
        off.put("0", "关");
        des.add(on);
        des.add(off);
        stream.setValue_des(des);
        return stream;
    }

    @Test
    public void timerAddedIsListed() throws Exception {
        synchronized (server.store()) {
            server.store().put("timers", new JSONArray());
        }
        Intent open = new Intent().putExtra("steam", lampPower());
        ActivityController<TaskListActivity> controller = Robolectric.buildActivity(TaskListActivity.class,
                open.setClassName("com.jd.smart", TaskListActivity.class.getName())).setup();
        final TaskListActivity list = controller.get();
        waitFor(() -> list.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(0, list.taskAdapter.getCount());

        list.findViewById(R.id.bt_addtask).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        final TimerAddActivity add = Robolectric.buildActivity(TimerAddActivity.class, addIntent).setup().get();
        // The time comes back from the picker.
        add.findViewById(R.id.layout_time).performClick();
        Intent pickerIntent = shadowOf(add).getNextStartedActivity();
        assertEquals(TimerPickerActivty.class.getName(), pickerIntent.getComponent().getClassName());
        shadowOf(add).receiveResult(pickerIntent, Activity.RESULT_OK, new Intent()
                .putExtra("content", "22:30")
                .putExtra("server_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        assertEquals("开", ((TextView) add.findViewById(R.id.tv_action)).getText().toString());
        add.findViewById(R.id.btn_confirm).performClick();
        waitFor(add::isFinishing);
        assertEquals(1, server.store().list("timers").length());

        // Back on the list, the refresh shows it.
        controller.pause().resume();
        waitFor(() -> list.taskAdapter.getCount() == 1);
        View row = list.taskAdapter.getView(0, null, list.listView);
        assertEquals("22:30", ((TextView) row.findViewById(R.id.tv_task_time)).getText().toString());
        assertEquals("开", ((TextView) row.findViewById(R.id.tv_task_action)).getText().toString());
    }
}
