package com.jd.smart.activity.cloud_car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.model.car.CarNum;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.CarRoutes;
import com.jd.smart.stub.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The car device pages, opened by name from a device page as the page's script asks. */
@RunWith(RobolectricTestRunner.class)
public class CarDeviceTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** What a device page's script does to open a native page (Html5Adapter "jumpNativePage"). */
    private static Intent openByName(Class<?> page) {
        Activity devicePage = Robolectric.buildActivity(Activity.class).setup().get();
        JDApplication.getInstance().startActivityByName(devicePage, page.getName(), null);
        Intent started = shadowOf(devicePage).getNextStartedActivity();
        assertNotNull(page.getSimpleName() + " was not started", started);
        return started;
    }

    /** A car page opened by name for a signed-in user. */
    private static <T extends Activity> ActivityController<T> open(Class<T> page) {
        DeviceTestSupport.signIn();
        return Robolectric.buildActivity(page, openByName(page)).setup();
    }

    /** The car page of a signed-in user, once it lists the two car devices with the first as default. */
    private static CarDeviceActivity carList() throws Exception {
        final CarDeviceActivity page = open(CarDeviceActivity.class).get();
        assertTrue("the car devices were not listed", DeviceTestSupport.waitFor(() -> page.adapter.getCount() == 2
                && ((DevDetailModel) page.adapter.getItem(0)).isCheck(), 15000));
        return page;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void carPageListsTheCarDevicesWithTheDefaultOne() throws Exception {
        final CarDeviceActivity page = carList();
        assertEquals("车载智能盒子", ((DevDetailModel) page.adapter.getItem(0)).getDevice_name());
        assertEquals("行车记录仪", ((DevDetailModel) page.adapter.getItem(1)).getDevice_name());
        ListView list = (ListView) page.findViewById(R.id.device_listView);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.item_name)).getText().toString().contains("已启用"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.choose_image).getVisibility());
        // the default one named with 18 characters stops short of its tick
        JSONObject box = BackendServer.start().store().list("car_devices").getJSONObject(0);
        box.put("device_name", "车载智能盒子车载智能盒子车载智能盒子");
        list = (ListView) carList().findViewById(R.id.device_listView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        box.put("device_name", "车载智能盒子");
        row = list.getChildAt(0);
        assertTrue(row.findViewById(R.id.item_name).getRight() <= row.findViewById(R.id.choose_image).getLeft());
        // the other one, without a tick, is named from the row's left
        row = list.getChildAt(1);
        assertEquals(row.getPaddingLeft(), row.findViewById(R.id.item_name).getLeft());
    }

    @Test
    public void defaultDeviceTappedTwiceIsShownUnchosen() throws Exception {
        final CarDeviceActivity page = carList();
        ListView list = (ListView) page.findViewById(R.id.device_listView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View first = list.getChildAt(0);
        final BackendServer server = BackendServer.start();
        final AtomicInteger answered = new AtomicInteger();
        server.on("/f/service/setUserDefaultDevice", request -> {
            answered.incrementAndGet();
            return Reply.ok(new JSONObject().put("feed_id", request.param("feed_id", "")));
        });
        try {
            // tapped again before the first answer: the second answer takes the choice back
            list.performItemClick(first, 0, 0);
            list.performItemClick(first, 0, 0);
            assertTrue("not answered", DeviceTestSupport.waitFor(() -> answered.get() == 2 && Thread.getAllStackTraces().keySet()
                    .stream().noneMatch(t -> t.getName().startsWith("http-") && t.getState() == Thread.State.RUNNABLE), 15000));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(!((DevDetailModel) page.adapter.getItem(0)).isCheck());
            assertEquals(View.GONE, first.findViewById(R.id.choose_image).getVisibility());
        } finally {
            new CarRoutes().register(server);
        }
    }

    @Test
    public void checkPageShowsTheScoreAndOpensTheFaultsOfASystem() throws Exception {
        final CheckStatusActivity page = open(CheckStatusActivity.class).get();
        assertTrue("no check report shown", DeviceTestSupport.waitFor(() -> page.adapter.getCount() == 3
                && page.carNums.size() == 3, 15000));
        assertEquals("86", page.scoreView.getText().toString());
        assertEquals("当前车况86分", page.circleDesView.getText().toString());

        // the system with a fault opens its diagnostics
        ListView list = (ListView) page.findViewById(R.id.lv_status);
        page.onItemClick(list, null, 0, 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(StatusDetailActivity.class.getName(), detail.getComponent().getClassName());
        CarNum faults = (CarNum) detail.getSerializableExtra("status");
        assertEquals("engine", faults.getResp_status());

        StatusDetailActivity detailPage = Robolectric.buildActivity(StatusDetailActivity.class, detail).setup().get();
        ListView detailList = (ListView) detailPage.findViewById(R.id.lv_detail);
        View row = detailList.getAdapter().getView(0, null, detailList);
        assertEquals("P0301", ((TextView) row.findViewById(R.id.tv_fault_code)).getText().toString());

        // a system without faults opens nothing
        page.onItemClick(list, null, 1, 0);
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void checkPageOfACarWithNoReportYetListsNoSystems() throws Exception {
        final BackendServer server = BackendServer.start();
        final CountDownLatch asked = new CountDownLatch(1);
        // the stand-in's answer for a car with no report yet, held until the page is open
        server.on("/f/service/getCarFeedback", request -> {
            asked.await(15, TimeUnit.SECONDS);
            return Reply.ok(new JSONObject());
        });
        try {
            final CheckStatusActivity page = open(CheckStatusActivity.class).get();
            page.carNums.add(new CarNum());
            asked.countDown();
            assertTrue("the empty report was not taken", DeviceTestSupport.waitFor(() -> page.carNums.isEmpty(), 15000));
            assertEquals(0, page.adapter.getCount());
        } finally {
            asked.countDown();
            new CarRoutes().register(server);
        }
    }

    @Test
    public void checkPageOpensTheFaultsOnceAfterComingBack() throws Exception {
        ActivityController<CheckStatusActivity> controller = open(CheckStatusActivity.class);
        final CheckStatusActivity page = controller.get();
        assertTrue("no check report shown", DeviceTestSupport.waitFor(() -> page.carNums.size() == 3, 15000));
        final Object firstReport = page.systemMsgs;
        controller.pause().resume();
        assertTrue("the report was not reloaded", DeviceTestSupport.waitFor(() -> page.systemMsgs != firstReport, 15000));

        page.onItemClick((ListView) page.findViewById(R.id.lv_status), null, 0, 0);
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(StatusDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertNull("the faults were opened more than once", shadowOf(page).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void driverPageShowsTheDrivingDataAndScores() throws Exception {
        ActivityController<DriverActionActivity> controller = open(DriverActionActivity.class);
        final DriverActionActivity page = controller.get();
        assertTrue("no driving data shown", DeviceTestSupport.waitFor(() -> page.adapter.getCount() == 3
                && page.environmentScoreView.getText().length() > 0, 15000));
        assertEquals("82", page.scoreView.getText().toString());
        assertEquals("88", page.safetyScoreView.getText().toString());
        assertEquals("79", page.environmentScoreView.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the safety score has no room under the arc", page.safetyScoreView.getHeight() >= page.safetyScoreView.getLineHeight());
        ListView list = (ListView) page.findViewById(R.id.driver_action_listView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("326公里", ((TextView) row.findViewById(R.id.tv_action_value)).getText().toString());

        // coming back reloads the data and shows the same summary once
        String summary = page.circleDesExtraView.getText().toString();
        final Object firstData = page.customList;
        controller.pause().resume();
        assertTrue("the data was not reloaded", DeviceTestSupport.waitFor(() -> page.customList != firstData, 15000));
        assertEquals(summary, page.circleDesExtraView.getText().toString());

        // the other car, made the default, shows its own driving figures and check report
        BackendServer.start().store().object("default_devices").put("-3", "3002");
        controller.pause().resume();
        assertTrue("the other car's data was not shown", DeviceTestSupport.waitFor(() -> "91".equals(page.scoreView.getText().toString()), 15000));
        final CheckStatusActivity check = open(CheckStatusActivity.class).get();
        assertTrue("the other car's report was not shown", DeviceTestSupport.waitFor(() -> "95".equals(check.scoreView.getText().toString()), 15000));
        BackendServer.start().store().object("default_devices").remove("-3");
    }

    @Test
    public void driverPageOfACarNotYetAnalysedShowsItsDrivingDataWithoutScores() throws Exception {
        carList();
        JSONObject analyze = BackendServer.start().store().list("car_devices").getJSONObject(0)
                .getJSONObject("feedback").getJSONObject("1").getJSONObject("driver_analyze");
        Object scores = analyze.get("resp_data");
        analyze.put("resp_data", new JSONArray());
        try {
            final DriverActionActivity page = open(DriverActionActivity.class).get();
            assertTrue("no driving data shown", DeviceTestSupport.waitFor(() -> page.adapter.getCount() == 3, 15000));
            assertEquals("", page.scoreView.getText().toString());
        } finally {
            analyze.put("resp_data", scores);
        }
    }

    @Test
    public void longPressAsksToUnbindAndKeepsTheDefaultDevice() throws Exception {
        final CarDeviceActivity page = carList();
        ListView list = (ListView) page.findViewById(R.id.device_listView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View second = list.getChildAt(1);
        float x = second.getLeft() + second.getWidth() / 2f;
        float y = second.getTop() + second.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("no unbind question", ShadowDialog.getLatestDialog());
        assertTrue(((DevDetailModel) page.adapter.getItem(0)).isCheck());
        assertTrue(!((DevDetailModel) page.adapter.getItem(1)).isCheck());
    }

    @Test
    public void confirmingTheUnbindTakesTheCarDeviceOffTheList() throws Exception {
        carList();
        BackendServer.start().store().list("car_devices").put(new JSONObject().put("feed_id", "2301")
                .put("device_id", "car2301").put("device_name", "爬车记录仪").put("product_id", "p3000")
                .put("cid", "-3").put("pro_type", "-3").put("status", "1"));
        final CarDeviceActivity page = open(CarDeviceActivity.class).get();
        assertTrue("the car devices were not listed", DeviceTestSupport.waitFor(() -> page.adapter.getCount() == 3, 15000));
        assertEquals("爬车记录仪", ((DevDetailModel) page.adapter.getItem(2)).getDevice_name());
        ListView list = (ListView) page.findViewById(R.id.device_listView);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue("the unbound car device is still listed", DeviceTestSupport.waitFor(() -> page.adapter.getCount() == 2, 15000));
        assertEquals("行车记录仪", ((DevDetailModel) page.adapter.getItem(1)).getDevice_name());
    }

    @Test
    public void unbindQuestionLeftWithBackIsAskedAgainOnTheNextLongPress() throws Exception {
        final CarDeviceActivity page = carList();
        ListView list = (ListView) page.findViewById(R.id.device_listView);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Dialog first = ShadowDialog.getLatestDialog();
        first.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!first.isShowing());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue("the long press no longer asks to unbind", second != first && second.isShowing());
        second.findViewById(R.id.cancel).performClick();
    }
}
