package com.jd.smart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.ChangeCityActivity;
import com.jd.smart.activity.DeviceDataEditActivity;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.VoiceControlActivity;
import com.jd.smart.activity.scene.SceneListUI;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.MessageRoutes;
import com.zbar.lib.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The device home tab of the main screen: the signed-in user's devices come from the backend's
 * listAllUserDevices and a tap opens the device's page; the location row changes the city whose
 * weather the header shows; a device's unread message shows on its row; pulling the list down
 * reloads it.
 */
@RunWith(RobolectricTestRunner.class)
public class TabDeviceFragmentTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    static TabDeviceFragment home(MainFragmentActivity main) {
        return (TabDeviceFragment) main.getSupportFragmentManager().findFragmentByTag("home");
    }

    /** The list position of the device with this name, or -1. */
    static int position(TabDeviceFragment home, String name) {
        ListAdapter adapter = home.listView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DevDetailModel && name.equals(((DevDetailModel) item).getDevice_name())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void homeListsTheUsersDevicesAndOpensOne() throws Exception {
        DeviceTestSupport.signIn();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        final TabDeviceFragment home = home(main);
        assertTrue("the backend's devices are not listed", DeviceTestSupport.waitFor(
                () -> position(home, "台灯") > 0 && position(home, "空气净化器") > 0, 15000));

        int position = position(home, "台灯");
        home.listView.performItemClick(null, position, position);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ModelDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("feed_id"));
    }

    @Test
    public void changeCityShowsItsWeather() throws Exception {
        DeviceTestSupport.signIn();
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        MainFragmentActivity main = controller.get();
        final TextView greeting = (TextView) main.findViewById(R.id.greeting_tital);
        assertTrue("no greeting", DeviceTestSupport.waitFor(() -> "你好".equals(greeting.getText().toString()), 15000));

        main.findViewById(R.id.rl_position).performClick();
        Intent change = shadowOf(main).getNextStartedActivity();
        assertEquals(ChangeCityActivity.class.getName(), change.getComponent().getClassName());
        controller.pause().stop();

        ChangeCityActivity city = Robolectric.buildActivity(ChangeCityActivity.class, change).setup().get();
        final AdapterView<?> hotCities = (AdapterView<?>) city.findViewById(R.id.gv_hot_city);
        assertTrue("no city list", DeviceTestSupport.waitFor(
                () -> hotCities.getAdapter() != null && hotCities.getAdapter().getCount() == 3, 15000));
        hotCities.performItemClick(null, 1, 1);
        assertTrue("the weather of the chosen city did not come", DeviceTestSupport.waitFor(city::isFinishing, 15000));

        controller.restart().start().resume();
        TextView cityName = (TextView) main.findViewById(R.id.tv_position_city);
        assertEquals("上海", cityName.getText().toString());
        assertEquals("多云", ((TextView) main.findViewById(R.id.tv_weather)).getText().toString());
        assertEquals("15℃~22℃", ((TextView) main.findViewById(R.id.tv_temperature)).getText().toString());
    }

    @Test
    public void pullingTheListDownReloadsIt() throws Exception {
        DeviceTestSupport.signIn();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        final TabDeviceFragment home = home(main);
        assertTrue(DeviceTestSupport.waitFor(() -> position(home, "台灯") > 0, 15000));

        // the lamp is renamed elsewhere (another phone of the user)
        JSONObject lamp = DeviceTestSupport.device("1001");
        lamp.put("device_name", "书房台灯");
        try {
            long now = SystemClock.uptimeMillis();
            float pull = home.listView.getHeaderHeight();
            home.listView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
            home.listView.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 10 + pull, 0));
            home.listView.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 10 + pull, 0));
            assertTrue("pulling did not start a refresh", home.listView.isRefreshing());
            assertTrue("the list was not reloaded", DeviceTestSupport.waitFor(
                    () -> position(home, "书房台灯") > 0 && position(home, "台灯") < 0, 15000));
        } finally {
            lamp.put("device_name", "台灯");
        }
    }

    @Test
    public void unreadDeviceMessageShowsOnItsRow() throws Exception {
        DeviceTestSupport.signIn();
        final JSONObject message = MessageRoutes.add(BackendServer.start().store(), "1", "1002", "空气净化器", "滤网需要更换");
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        final TabDeviceFragment home = home(main);
        assertTrue("the unread message is not on the purifier", DeviceTestSupport.waitFor(() -> {
            int p = position(home, "空气净化器");
            return p > 0 && "滤网需要更换".equals(((DevDetailModel) home.listView.getAdapter().getItem(p)).getMsg());
        }, 15000));

        int position = position(home, "空气净化器");
        View row = home.homeAdapter.getView(position - 1, null, home.listView);
        assertEquals("滤网需要更换", ((TextView) row.findViewById(R.id.prompt_tv)).getText().toString());
        View strip = row.findViewById(R.id.rl_bg);
        assertEquals(View.VISIBLE, strip.getVisibility());

        // closing the strip marks the message read on the backend
        row.findViewById(R.id.ll_delete).performClick();
        assertTrue(DeviceTestSupport.waitFor(() -> message.optBoolean("readed") && strip.getVisibility() == View.GONE, 15000));
    }

    @Test
    public void titleAndHeaderButtonsOpenScanVoiceAndScenes() throws Exception {
        DeviceTestSupport.signIn();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        main.findViewById(R.id.add_device_iv).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.device_voice_iv).performClick();
        assertEquals(VoiceControlActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the header has a day and a night layout, each with its own scene button
        View scenes = main.findViewById(R.id.enter_intelligent_scene);
        if (scenes == null) {
            scenes = main.findViewById(R.id.enter_intelligent_scene_night);
        }
        scenes.performClick();
        assertEquals(SceneListUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renamedDeviceShowsOnTheHomeTab() throws Exception {
        DeviceTestSupport.signIn();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDataEditActivity.class)
                    .putExtra("feed_id", "1002").putExtra("device_name", "空气净化器");
            DeviceDataEditActivity edit = Robolectric.buildActivity(DeviceDataEditActivity.class, intent).setup().get();
            ((EditText) edit.findViewById(R.id.et_device_name)).setText("卧室净化器");
            edit.findViewById(R.id.btn_cancel).performClick();
            assertTrue("the rename did not reach the backend", DeviceTestSupport.waitFor(
                    () -> "卧室净化器".equals(DeviceTestSupport.device("1002").optString("device_name")), 15000));

            MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
            final TabDeviceFragment home = home(main);
            assertTrue(DeviceTestSupport.waitFor(() -> position(home, "卧室净化器") > 0, 15000));
        } finally {
            DeviceTestSupport.device("1002").put("device_name", "空气净化器");
        }
    }
}
