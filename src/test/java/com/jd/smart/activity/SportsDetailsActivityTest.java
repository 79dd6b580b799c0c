package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.stub.Reply;
import com.jd.smart.stub.Store;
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
import java.util.Date;
import java.util.Locale;

/**
 * Device detail with data streams: a band (sport and sleep streams) opens on its page with one tab
 * per stream; the sport tab shows today's distance and calories from the backend and its steps
 * in today's chart and the user's step goal (a day without chart data keeps its empty chart), and
 * the sleep tab switches to the band's sleep data.
 */
@RunWith(RobolectricTestRunner.class)
public class SportsDetailsActivityTest {

    @After
    public void clearRadio() throws Exception {
        StandInRadio.clear();
        // the bands bound here leave the user's devices: a later test's device at the same address is a new one
        Store store = BackendServer.start().store();
        synchronized (store) {
            JSONArray devices = store.list("user_devices");
            for (int i = devices.length() - 1; i >= 0; i--) {
                if ("BAND01".equals(devices.getJSONObject(i).optString("product_uuid"))) {
                    devices.remove(i);
                }
            }
        }
    }

    @Test
    public void bandPageShowsItsStreams() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject band = HealthRoutes.bind(server.store(), "BAND01", "A1EEDDCCBBAA");
        HealthTestSupport.readingNow(server, band, "sport").put("steps", 5432).put("meters", 3876).put("calories", 187);
        // the step goal the user saved on the profile page
        server.store().object("user_detail").put("sport_steps_goal", "8000");

        // Bluetooth LE on, as on the phone; the device list opens a health device through HealthDetailsActivity.start.
        HealthTestSupport.connectBle();
        DevDetailModel model = HealthTestSupport.bandModel(band);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)).setup().get();
        HealthDetailsActivity.start(main, model);
        final SportsDetailsActivity page = HealthTestSupport.next(SportsDetailsActivity.class);

        LinearLayout tabs = (LinearLayout) page.findViewById(R.id.ll_tabs);
        String shown = HealthTestSupport.texts(page);
        assertTrue(shown, tabs.getChildCount() == 2 && shown.contains("运动") && shown.contains("睡眠"));
        assertTrue(HealthTestSupport.texts(page),
                HealthTestSupport.waitFor(() -> HealthTestSupport.texts(page).contains("3876")
                        && HealthTestSupport.texts(page).contains("187"), 15000));
        assertTrue(HealthTestSupport.texts(page), HealthTestSupport.texts(page).contains("目标：8000步"));
        // the day's page shows in full: its 能耗说明 link, last of it, once scrolled to
        View day = (View) HealthTestSupport.withText(page.getWindow().getDecorView(), "目标：8000步").getParent();
        assertTrue(HealthMeasurementTest.seenOnceScrolledTo(day.findViewById(R.id.calories_layout)));
        // the streams take room on the screen
        assertTrue(page.findViewById(R.id.container).getHeight() > 0);
        // today's chart of steps: the steps in the bar of the hour they were made
        String hour = new SimpleDateFormat("HH", Locale.US).format(new Date());
        assertTrue(HealthTestSupport.waitFor(
                () -> HealthMeasurementTest.chartShows(page.getWindow().getDecorView(), hour + ":", "5432步"), 15000));
        // the chart's bubble, dragged to the start of the day's plot, names midnight
        assertEquals("00:00", HealthMeasurementTest.bubbleAtPlotStart(page.getWindow().getDecorView()));

        tabs.getChildAt(1).performClick();
        assertTrue(HealthTestSupport.waitFor(() -> page.getSupportFragmentManager().findFragmentByTag("sleep") != null
                && page.getSupportFragmentManager().findFragmentByTag("sleep").isAdded(), 5000));
        // the chosen tab is drawn apart from the other
        assertTrue(((TextView) tabs.getChildAt(1)).getCurrentTextColor() != ((TextView) tabs.getChildAt(0)).getCurrentTextColor());
    }

    /** A day the backend has no chart data for: the sport tab keeps its empty chart page. */
    @Test
    public void aDayWithoutChartDataKeepsTheEmptyChart() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject band = HealthRoutes.bind(server.store(), "BAND01", "A3EEDDCCBBAA");
        final int[] charts = new int[1];
        server.on("/h/service/getSportDeviceData", request -> {
            charts[0] += "0".equals(request.param("time_peroid", "0")) ? 0 : 1;
            return Reply.json(new JSONObject().put("status", "0").put("result", new JSONArray()));
        });
        try {
            HealthTestSupport.connectBle();
            HealthDetailsActivity.start(Robolectric.buildActivity(MainFragmentActivity.class).setup().get(),
                    HealthTestSupport.bandModel(band));
            final SportsDetailsActivity page = HealthTestSupport.next(SportsDetailsActivity.class);
            assertTrue(HealthTestSupport.waitFor(() -> charts[0] > 0, 15000));
            HealthTestSupport.waitFor(() -> false, 1000);
            assertTrue(HealthTestSupport.texts(page), HealthTestSupport.texts(page).contains("运动"));
        } finally {
            new HealthRoutes().register(server);
        }
    }

    /** The band stays connected while the user moves to its sleep tab, and the page keeps saying so. */
    @Test
    public void anotherTabOfTheConnectedBandShowsItConnected() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        BleHealthDevice band = new BleHealthDevice("AA:BB:CC:DD:EE:52", "band", "BAND01");
        JSONObject device = HealthRoutes.bind(server.store(), "BAND01", band.bleId());
        StandInRadio.put(band);
        HealthTestSupport.connectBle();
        HealthDetailsActivity.start(Robolectric.buildActivity(MainFragmentActivity.class).setup().get(),
                HealthTestSupport.bandModel(device));
        final SportsDetailsActivity page = HealthTestSupport.next(SportsDetailsActivity.class);
        final TextView status = (TextView) page.findViewById(R.id.tv_status);
        assertTrue(status.getText().toString(), HealthTestSupport.waitFor(() -> band.written.size() >= 3
                && "已连接".equals(status.getText().toString()), 20000));

        ((LinearLayout) page.findViewById(R.id.ll_tabs)).getChildAt(1).performClick();
        assertEquals("已连接", status.getText().toString());
    }
}
