package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jd.smart.R;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My devices (opened from the card home's drawer): the user's devices from the backend are
 * listed; a long-pressed device dragged to another row takes that place; the order is kept and
 * read back when the page opens again, after the backend's list arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceActivityTest {

    @Before
    public void freshBackend() {
        BackendServer.start().store().clear();
        DeviceTestSupport.signIn();
    }

    /** What these tests changed (a renamed device, moved cards) is not left to other tests. */
    @After
    public void leaveBackendFresh() {
        BackendServer.start().store().clear();
    }

    static List<String> names(MyDeviceActivity page) {
        List<String> names = new ArrayList<String>();
        for (DevDetailModel device : page.adapter.getList()) {
            names.add(device.getDevice_name());
        }
        return names;
    }

    static ActivityController<MyDeviceActivity> open() throws InterruptedException {
        ActivityController<MyDeviceActivity> controller = Robolectric.buildActivity(MyDeviceActivity.class).setup();
        final MyDeviceActivity page = controller.get();
        assertTrue("the backend's devices are not listed", DeviceTestSupport.waitFor(
                () -> page.adapter.getCount() == 3 && page.listView.getChildCount() == 3, 15000));
        return controller;
    }

    /** A long press on row from, then the finger moves onto row to and lifts. */
    static void drag(MyDeviceActivity page, int from, int to) {
        page.listView.getOnItemLongClickListener().onItemLongClick(page.listView, page.listView.getChildAt(from), from, from);
        View target = page.listView.getChildAt(to);
        int y = target.getTop() + target.getHeight() / 4;
        long now = SystemClock.uptimeMillis();
        page.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        page.listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void listsTheUsersDevices() throws Exception {
        MyDeviceActivity page = open().get();
        assertEquals(Arrays.asList("台灯", "空气净化器", "客厅摄像头"), names(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_device).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_no_device).getVisibility());
    }

    @Test
    public void draggedOrderIsKeptAndReadBack() throws Exception {
        ActivityController<MyDeviceActivity> first = open();
        drag(first.get(), 2, 0);
        assertEquals(Arrays.asList("客厅摄像头", "台灯", "空气净化器"), names(first.get()));
        assertFalse("dragging stays on after the drop", first.get().listView.isDragEnabled());
        first.pause().stop().destroy();

        // The backend still lists the devices in its own order (the camera renamed meanwhile, to
        // see its list arrive); the page shows the user's order.
        DeviceTestSupport.device("1003").put("device_name", "门口摄像头");
        final MyDeviceActivity again = open().get();
        assertTrue("the backend's list did not arrive", DeviceTestSupport.waitFor(
                () -> names(again).contains("门口摄像头"), 15000));
        assertEquals(Arrays.asList("门口摄像头", "台灯", "空气净化器"), names(again));
    }

    @Test
    public void dropOnItsOwnRowChangesNothing() throws Exception {
        MyDeviceActivity page = open().get();
        drag(page, 1, 1);
        assertEquals(Arrays.asList("台灯", "空气净化器", "客厅摄像头"), names(page));
        assertTrue("a drop in place leaves dragging on", page.listView.isDragEnabled());
    }

    /** A bound treadmill (its stream "run") opens its device page from the list, like the other health devices; the page shows its content and 设置. */
    @Test
    public void aTreadmillOpensItsPage() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject treadmill = HealthRoutes.bind(server.store(), "RUN001", "80EEDDCCBB50");
        HealthTestSupport.connectBle();
        final MyDeviceActivity page = Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        assertTrue(DeviceTestSupport.waitFor(() -> page.adapter.getCount() == 4 && page.listView.getChildCount() == 4, 15000));
        int row = 0;
        while (!treadmill.getString("feed_id").equals(((DevDetailModel) page.adapter.getItem(row)).getFeed_id())) {
            row++;
        }
        page.listView.performItemClick(page.listView.getChildAt(row), row, row);
        final HealthDetailsActivity detail = HealthTestSupport.next(HealthDetailsActivity.class);
        assertTrue(HealthTestSupport.texts(detail), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(detail).contains("平均心率"), 15000));
        // its content and its 设置 take room on the screen
        for (int id : new int[] {R.id.container, R.id.iv_right}) {
            assertTrue(detail.findViewById(id).getHeight() > 0);
        }
    }
}
