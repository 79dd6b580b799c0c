package com.jd.smart.activity.device_connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.fragment.device_linkage.SystemSettingFragment;
import com.jd.smart.model.device_connection.Response;
import com.jd.smart.model.device_connection.Trigger;
import com.jd.smart.stub.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Device linkage: a rule finished on the add screen's last step (trigger and response chosen on the
 * earlier steps) is created and then listed.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkageTest {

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

    @Test
    public void ruleCreatedIsListed() throws Exception {
        synchronized (server.store()) {
            server.store().put("ifttt", new JSONArray());
        }
        final AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class,
                new Intent().setClassName("com.jd.smart", AddDeviceActivity.class.getName()).putExtra("dc", "dc")).setup().get();

        // What the trigger and response steps keep: when the lamp turns on, set the purifier to sleep.
        Trigger trigger = new Trigger();
        trigger.setType("device");
        trigger.setFeed_id("1001");
        trigger.setProduct_id("p1001");
        trigger.setMode("advance");
        trigger.setStream_id("power");
        trigger.setValue("1");
        trigger.setValue_type("int");
        trigger.setComparison_opt("==");
        Response response = new Response();
        response.setType("device");
        response.setFeed_id("1002");
        response.setProduct_id("p1002");
        response.setMode("advance");
        response.setStream_id("mode");
        response.setValue("2");
        response.setValue_type("int");
        add.saveTriggerAndResponse(trigger, response);

        SystemSettingFragment last = new SystemSettingFragment();
        add.busyCount = 2;
        add.switchFragment("system", last);
        shadowOf(Looper.getMainLooper()).idle();
        // As the response step does after switching to the last step.
        last.onReload();
        ((EditText) add.findViewById(R.id.ss_name)).setText("开灯睡眠");
        add.findViewById(R.id.done).performClick();
        waitFor(() -> server.store().list("ifttt").length() == 1);
        JSONObject rule = server.store().list("ifttt").getJSONObject(0);
        assertEquals("开灯睡眠", rule.getString("name"));
        assertEquals("1001", rule.getJSONArray("trigger").getJSONObject(0).getString("feed_id"));
        assertEquals("1002", rule.getJSONArray("response").getJSONObject(0).getString("feed_id"));

        final DeviceConnectActivity list = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        waitFor(() -> list.adapter != null && list.adapter.getCount() == 1);
        View row = list.adapter.getView(0, null, list.listView);
        assertEquals("开灯睡眠", ((TextView) row.findViewById(R.id.model_name)).getText().toString());
    }
}
