package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jd.smart.R;
import com.jd.smart.activity.ownner_msg.OwnerDetail1Activity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.view.BloodPressureCommonView;
import com.jd.smart.view.BloodSugerCommonView;
import com.jd.smart.view.BodyFatCommonView;
import com.jd.smart.view.SportsCommonView;
import com.jd.smart.view.TouchView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The measurement screens, reached from the health tab's grid: paging back past the only
 * blood-pressure reading tells there is no more history; today's reading of the user's glucose
 * meter shows on the blood-sugar screen with its grade (today's chart holds today's readings
 * only), the scale's on the body-fat screen with its BMI (the week's summary holds the week's
 * weighings only), last night's sleep on the sleep screen, whose paging back goes on from the
 * oldest night shown after a pull that failed; the treadmill's run of today (from the
 * treadmill ring) on the treadmill screen and in its history chart; a step goal saved from the
 * treadmill screen goes back to that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthMeasurementTest {

    @Test
    public void bloodSugarOfTodayShowsWithItsGrade() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject meter = HealthRoutes.bind(server.store(), "GLU001", "41EEDDCCBBAA");
        HealthTestSupport.readingNow(server, meter, "bloodSugar").put("glucose_value", "12.3").put("measure_time_type", 2);
        // after breakfast 7.2 mmol/L: normal (fasting it would be high)
        HealthTestSupport.readingNow(server, meter, "bloodSugar").put("glucose_value", "7.2").put("measure_time_type", 2);
        HealthTestSupport.readingNow(server, meter, "bloodSugar").put("glucose_value", "15.0").put("measure_time_type", 2)
                .put("times_tamp", daysAgo(40));
        BloodSugarActivity screen = open("7.2", BloodSugarActivity.class);

        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(
                () -> HealthTestSupport.withText(screen.getWindow().getDecorView(), "早餐后") != null
                        && HealthTestSupport.texts(screen).contains("7.2"), 15000));
        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.texts(screen).contains("正常"));
        // today's chart scales to today's 12.3 (up to 14), not to the 15.0 of 40 days ago (16)
        assertTrue(HealthTestSupport.waitFor(() -> charts(screen.getWindow().getDecorView()).stream()
                .anyMatch(chart -> chart.getYMax() == 14), 15000));
    }

    @Test
    public void weightOfTodayShowsWithItsBmi() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject scale = HealthRoutes.bind(server.store(), "SCALE1", "42EEDDCCBBAA");
        HealthTestSupport.readingNow(server, scale, "physique").put("weight", "68.5").put("body_fat_ratio", "21.0");
        HealthTestSupport.readingNow(server, scale, "physique").put("weight", "80.0").put("body_fat_ratio", "25.0")
                .put("times_tamp", daysAgo(40));
        BodyFatActivity screen = open("体脂秤", BodyFatActivity.class);

        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(screen).contains("体重68.5kg 体脂率21.0% BMI22.4"), 15000));
        // the weighing's page shows in full: its body figure, last of it, once scrolled to
        View weighing = (View) HealthTestSupport.withText(screen.getWindow().getDecorView(), "体重68.5kg").getParent();
        assertTrue(seenOnceScrolledTo(weighing.findViewById(R.id.body_model)));
        // this week's summary holds this week's weighing only
        screen.findViewById(R.id.radio_button1).performClick();
        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(screen).contains("体重68.5Kg,当前体重"), 15000));
        // the week's last appraisal shows below its chart
        View appraisal = (View) HealthTestSupport.withText(screen.getWindow().getDecorView(), "体重68.5Kg,当前体重").getParent();
        assertTrue(seenOnceScrolledTo(appraisal.findViewById(R.id.bodyfat_appraise_3)));
    }

    /** The scale's weight cell, the one a tap opens the weight's detail from, shows 体重 and the weighing. */
    @Test
    public void theScalesWeightCellShowsTheWeighing() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject scale = HealthRoutes.bind(server.store(), "SCALE1", "42EEDDCCBBAA");
        HealthTestSupport.readingNow(server, scale, "physique").put("weight", "68.5").put("body_fat_ratio", "21.0");
        BodyFatActivity screen = open("体脂秤", BodyFatActivity.class);

        final View decor = screen.getWindow().getDecorView();
        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(() -> cellShowing(decor, "68.5") != null, 15000));
        View cell = cellShowing(decor, "68.5");
        assertTrue(HealthTestSupport.texts(cell), HealthTestSupport.texts(cell).contains("体重"));
        // the day's later cells show too, each with room to take a tap
        assertTrue(cellShowing(decor, "骨量").getHeight() > 0);
    }

    /** The sleep card tapped with no sleep monitor bound opens the sleep page, which says it has no device. */
    @Test
    public void theSleepPageWithoutAMonitorSaysItHasNoDevice() throws Exception {
        HealthTestSupport.healthUser();
        SleepActivity screen = open("睡眠", SleepActivity.class);
        View none = screen.findViewById(R.id.none_device);
        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(() -> none.isShown(), 15000));
        assertTrue(HealthTestSupport.texts(none).trim().length() > 0);
    }

    /** The first shown cell of the scale's day rows that shows the text, or null (the day's cells may fill before the screen's own readings come and show them). */
    private static View cellShowing(View root, String text) {
        if (root.getId() == R.id.item_layout_1 && root.isShown() && HealthTestSupport.texts(root).contains(text)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = cellShowing(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pagingBackPastTheOnlyBloodPressureReadingHasNoMoreHistory() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject meter = HealthRoutes.bind(server.store(), "BPM001", "45EEDDCCBBAA");
        HealthTestSupport.readingNow(server, meter, "bloodPressure").put("high_pressure", 133).put("low_pressure", 85)
                .put("heart_rate", 72);
        BloodPressureActivity screen = open("血压计", BloodPressureActivity.class);
        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(screen).contains("收缩压133mmHg"), 15000));

        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        int pages = pager.getAdapter().getCount();
        do {
            screen.findViewById(R.id.previous).performClick();
        } while (pager.getCurrentItem() > 0);
        assertTrue(HealthTestSupport.waitFor(() -> toastShows("没有更多历史记录了"), 10000));
        assertEquals(pages, pager.getAdapter().getCount());
    }

    @Test
    public void pagingBackPastTheOnlyBloodSugarReadingHasNoMoreHistory() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject meter = HealthRoutes.bind(server.store(), "GLU001", "41EEDDCCBBAA");
        HealthTestSupport.readingNow(server, meter, "bloodSugar").put("glucose_value", "7.2").put("measure_time_type", 2);
        BloodSugarActivity screen = open("7.2", BloodSugarActivity.class);
        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(
                () -> HealthTestSupport.withText(screen.getWindow().getDecorView(), "早餐后") != null, 15000));

        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        int pages = pager.getAdapter().getCount();
        screen.findViewById(R.id.previous).performClick();
        assertTrue(HealthTestSupport.waitFor(() -> toastShows("没有更多历史记录了"), 10000));
        assertEquals(pages, pager.getAdapter().getCount());
    }

    @Test
    public void lastNightsSleepShows() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject monitor = HealthRoutes.bind(server.store(), "SLEEP1", "43EEDDCCBBAA");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        HealthTestSupport.readingNow(server, monitor, "sleep").put("sleep_start_time", iso.format(stamp.parse(today + " 00:30")))
                .put("sleep_end_time", iso.format(stamp.parse(today + " 07:45"))).put("sleep_total_minutes", "435")
                .put("sleep_deep_minutes", "120").put("sleep_light_minutes", "280").put("sleep_drop_minutes", "20")
                .put("sleep_awake_minutes", "15").put("times_tamp", iso.format(stamp.parse(today + " 07:45")));
        HealthTestSupport.connectBle();
        final Fragment tab = HealthTestSupport.healthTab();
        // the tab's sleep card: last night's minutes as hours and minutes
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.texts(tab.getView()).contains("已睡眠7小时15分钟"), 15000));
        HealthTestSupport.row(tab.getView(), "睡眠监测器").performClick();
        SleepActivity screen = HealthTestSupport.next(SleepActivity.class);

        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(screen).contains("已睡眠7小时15分钟"), 15000));
        // the chart's bubble, dragged to the start of the night, names the time gone to sleep
        String bubble = bubbleDraggedTo(screen.findViewById(R.id.commonview), 0);
        assertTrue(bubble, bubble.endsWith("|00:30"));
        // the four sleep articles' cells all show
        android.widget.GridView tips = (android.widget.GridView) screen.findViewById(R.id.sleep_desc_grid_view);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(tips.getAdapter().getCount(), tips.getChildCount());
    }

    @Test
    public void sleepPagesBackFromTheOldestNightShownAfterAFailedPull() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject monitor = HealthRoutes.bind(server.store(), "SLEEP1", "6900EEDDCCBB");
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        // the nights of today and the three days before: 6:41, 6:52, 7:03 and 7:14 of sleep
        List<JSONObject> nights = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        for (int d = 0; d < 4; d++) {
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
            nights.add(HealthTestSupport.readingNow(server, monitor, "sleep").put("sleep_start_time", iso.format(stamp.parse(date + " 00:30")))
                    .put("sleep_end_time", iso.format(stamp.parse(date + " 07:15"))).put("sleep_total_minutes", "" + (401 + 11 * d))
                    .put("sleep_deep_minutes", "100").put("sleep_light_minutes", "200").put("sleep_drop_minutes", "20")
                    .put("sleep_awake_minutes", "15").put("times_tamp", iso.format(stamp.parse(date + " 07:15"))));
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        HealthTestSupport.connectBle();
        final Fragment tab = HealthTestSupport.healthTab();
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.row(tab.getView(), "睡眠监测器") != null, 15000));
        HealthTestSupport.row(tab.getView(), "睡眠监测器").performClick();
        SleepActivity screen = HealthTestSupport.next(SleepActivity.class);
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.texts(screen).contains("已睡眠6小时41分钟"), 15000));
        // the page's own previous button (each night's chart page holds an idle one of the same id)
        View previous = tapped(screen.getWindow().getDecorView(), R.id.previous);
        previous.performClick();
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.texts(screen).contains("已睡眠6小时52分钟"), 15000));
        previous.performClick();
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.texts(screen).contains("已睡眠7小时3分钟"), 15000));

        // a pull down while the backend is down fails; the nights shown stay
        final PullToRefreshScrollView pull = (PullToRefreshScrollView) screen.findViewById(R.id.pull_refresh_scrollview);
        BackendServer.stop();
        try {
            long now = SystemClock.uptimeMillis();
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, 300, 0));
            assertTrue(HealthTestSupport.waitFor(() -> !pull.isRefreshing(), 15000));
        } finally {
            server = BackendServer.start();
        }
        server.store().list("health_devices").put(monitor);
        for (JSONObject night : nights) {
            server.store().list("health_readings").put(night);
        }
        // the next night back is the one before the oldest shown, not yesterday's again
        previous.performClick();
        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(screen).contains("已睡眠7小时14分钟"), 15000));
    }

    @Test
    public void treadmillRunOfTodayShowsInItsTilesAndHistoryAndAGoalSavedComesBack() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject treadmill = HealthRoutes.bind(server.store(), "RUN001", "44EEDDCCBBAA");
        HealthTestSupport.readingNow(server, treadmill, "run").put("steps", 5200).put("meters", 4000).put("calories", 300)
                .put("minutes", 30).put("heart_rate", 128);
        HealthTestSupport.connectBle();
        final Fragment tab = HealthTestSupport.healthTab();
        // the card takes a tap once its data is in (it then names the calories)
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.withText(tab.getView().findViewById(R.id.tv_calorie_of_tread), "消耗卡路里") != null, 15000));
        tab.getView().findViewById(R.id.tread_layout).performClick();
        final TreadmillActivity screen = HealthTestSupport.next(TreadmillActivity.class);

        assertTrue(HealthTestSupport.texts(screen), HealthTestSupport.waitFor(
                () -> HealthTestSupport.texts(screen).contains("平均心率：128 次/分钟"), 15000));
        String shown = HealthTestSupport.texts(screen);
        assertTrue(shown, shown.contains("5200") && shown.contains("平均时速：8"));
        // the day's meters tile, tapped, puts the meters in the ring
        View day = (View) HealthTestSupport.withText(screen.getWindow().getDecorView(), "平均心率：128").getParent();
        View meters = day.findViewById(R.id.meters_layout);
        // the tiles show in full: the calories tile, last of them, once scrolled to
        assertTrue(seenOnceScrolledTo(day.findViewById(R.id.calories_layout)));
        assertTrue(HealthTestSupport.texts(meters), meters.isShown() && HealthTestSupport.texts(meters).contains("4000"));
        meters.performClick();
        assertEquals("米", ((TextView) day.findViewById(R.id.unit_view)).getText().toString());
        assertEquals("4000", ((TextView) day.findViewById(R.id.value_view)).getText().toString());
        // today's history chart: the run's steps in the bar of the hour it was made
        String hour = new SimpleDateFormat("HH", Locale.US).format(new Date());
        assertTrue(HealthTestSupport.waitFor(() -> chartShows(screen.getWindow().getDecorView(), hour + ":", "5200步"), 15000));
        // the bubble's line dragged onto the start of the day's plot names midnight
        assertEquals("00:00", bubbleAtPlotStart(screen.getWindow().getDecorView()));

        // 编辑目标, then its save: back to the treadmill
        screen.findViewById(R.id.edit_goal).performClick();
        OwnerDetail1Activity goal = HealthTestSupport.next(OwnerDetail1Activity.class);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        goal.findViewById(R.id.submit).performClick();
        final android.content.Intent[] started = new android.content.Intent[1];
        assertTrue(HealthTestSupport.waitFor(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, 15000));
        assertEquals(TreadmillActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(treadmill.getString("deviceId"), started[0].getStringExtra("deviceId"));
    }

    @Test
    public void periodButtonsSwitchTheHistoryCharts() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        HealthTestSupport.readingNow(server, HealthRoutes.bind(server.store(), "GLU001", "41EEDDCCBBAA"), "bloodSugar")
                .put("glucose_value", "7.2").put("measure_time_type", 2);
        HealthTestSupport.readingNow(server, HealthRoutes.bind(server.store(), "SCALE1", "42EEDDCCBBAA"), "physique")
                .put("weight", "68.5").put("body_fat_ratio", "21.0");
        HealthRoutes.bind(server.store(), "RUN001", "44EEDDCCBBAA");

        assertTrue("blood sugar", monthChartShowsOnClick(open("7.2", BloodSugarActivity.class)));
        assertTrue("body fat", monthChartShowsOnClick(open("体脂秤", BodyFatActivity.class)));
        HealthTestSupport.connectBle();
        final Fragment tab = HealthTestSupport.healthTab();
        // the card takes a tap once its data is in (it then names the calories)
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.withText(tab.getView().findViewById(R.id.tv_calorie_of_tread), "消耗卡路里") != null, 15000));
        tab.getView().findViewById(R.id.tread_layout).performClick();
        assertTrue("treadmill", monthChartShowsOnClick(HealthTestSupport.next(TreadmillActivity.class)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBloodPressureAndSugarWeekChartsEndOnToday() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        HealthTestSupport.readingNow(server, HealthRoutes.bind(server.store(), "BPM001", "54EEDDCCBBAA"), "bloodPressure")
                .put("high_pressure", 126).put("low_pressure", 80).put("heart_rate", 70);
        HealthTestSupport.readingNow(server, HealthRoutes.bind(server.store(), "GLU001", "55EEDDCCBBAA"), "bloodSugar")
                .put("glucose_value", "6.4").put("measure_time_type", 2);
        // the week is the last seven days, today the last of them (not tomorrow), in the app's home
        // zone: its charts count a day as 24 hours, and China keeps no daylight saving
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            weekChartNamesTheLastSevenDays(open("血压计", BloodPressureActivity.class), BloodPressureCommonView.class);
            weekChartNamesTheLastSevenDays(open("6.4", BloodSugarActivity.class), BloodSugerCommonView.class);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The body-fat week chart drawn again (a page flip, the screen coming back) shows the same axes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBodyFatWeekChartShowsTheSameAxesWhenDrawnAgain() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        HealthTestSupport.readingNow(server, HealthRoutes.bind(server.store(), "SCALE1", "42EEDDCCBBAA"), "physique")
                .put("weight", "68.5").put("body_fat_ratio", "21.0");
        BodyFatActivity screen = open("体脂秤", BodyFatActivity.class);
        assertTrue(HealthTestSupport.waitFor(() -> screen.findViewById(R.id.radio_button1) != null, 15000));
        // the day's ring shows its track, past the reading's arc, on the white page
        View ring = screen.findViewById(R.id.progress);
        Bitmap drawn = Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888);
        drawn.eraseColor(Color.WHITE);
        ring.draw(new Canvas(drawn));
        assertTrue(drawn.getPixel(ring.getWidth() - 5, ring.getHeight() / 2) != Color.WHITE);
        screen.findViewById(R.id.radio_button1).performClick();
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.texts(screen).contains("体重68.5Kg,当前体重"), 15000));
        View root = screen.getWindow().getDecorView();
        List<String> first = chartTexts(root, BodyFatCommonView.class, "");
        assertEquals(first, chartTexts(root, BodyFatCommonView.class, ""));
        assertTrue("y labels overlap", yLabelsApart(root, BodyFatCommonView.class));
    }

    /** Taps 周 on the screen; its charts of the type then name six days ago ~ today. */
    private static void weekChartNamesTheLastSevenDays(android.app.Activity screen, Class<? extends View> type) throws Exception {
        assertTrue(HealthTestSupport.waitFor(() -> screen.findViewById(R.id.radio_button1) != null, 15000));
        screen.findViewById(R.id.radio_button1).performClick();
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -6);
        String week = day.format(start.getTime()) + " ~ " + day.format(new Date());
        View root = screen.getWindow().getDecorView();
        boolean shown = HealthTestSupport.waitFor(() -> chartTexts(root, type, " ~ ").contains(week), 15000);
        assertTrue(chartTexts(root, type, " ~ ").toString(), shown);
        assertTrue("y labels overlap", yLabelsApart(root, type));
    }

    /** Whether the first two y-axis numbers (right-aligned) the chart of the type under root draws stand their text height apart. */
    private static boolean yLabelsApart(View root, Class<? extends View> type) {
        List<Float> gap = new ArrayList<>();
        if (type.isInstance(root) && root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    if (text.matches("\\d+") && paint.getTextAlign() == Paint.Align.RIGHT && gap.size() < 2) {
                        gap.add(gap.isEmpty() ? y : gap.get(0) - y - paint.getFontMetrics().bottom + paint.getFontMetrics().top);
                    }
                }
            });
            return gap.size() == 2 && gap.get(1) >= 0;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (yLabelsApart(((ViewGroup) root).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts holding part (the date ranges: " ~ ") that the charts of the type under root draw. */
    private static List<String> chartTexts(View root, Class<? extends View> type, String part) {
        List<String> titles = new ArrayList<>();
        if (type.isInstance(root) && root.getWidth() > 0 && root.getHeight() > 0) {
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    if (text.contains(part)) {
                        titles.add(text);
                    }
                }
            });
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                titles.addAll(chartTexts(((ViewGroup) root).getChildAt(i), type, part));
            }
        }
        return titles;
    }

    /**
     * Clicks the month button (日/周/月) of the screen's history and gives whether the month
     * chart, the fragment tagged "month", then shows in the chart area in place of the day's.
     */
    private static boolean monthChartShowsOnClick(FragmentActivity screen) throws Exception {
        assertTrue(HealthTestSupport.waitFor(() -> screen.findViewById(R.id.radio_button2) != null, 15000));
        assertTrue(shows(screen.getSupportFragmentManager(), "day") && !shows(screen.getSupportFragmentManager(), "month"));
        screen.findViewById(R.id.radio_button2).performClick();
        return HealthTestSupport.waitFor(() -> shows(screen.getSupportFragmentManager(), "month")
                && !shows(screen.getSupportFragmentManager(), "day"), 5000);
    }

    /** Whether a fragment under the manager (at any depth) with the tag shows in a chart area (R.id.tabcontent). */
    private static boolean shows(FragmentManager manager, String tag) {
        for (Fragment fragment : manager.getFragments()) {
            if (tag.equals(fragment.getTag()) && fragment.isVisible()
                    && ((View) fragment.getView().getParent()).getId() == R.id.tabcontent
                    || fragment.isAdded() && shows(fragment.getChildFragmentManager(), tag)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the health tab and the screen of the grid's row showing the given text. */
    private static <T extends android.app.Activity> T open(String rowText, Class<T> screen) throws Exception {
        HealthTestSupport.connectBle();
        final Fragment tab = HealthTestSupport.healthTab();
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.row(tab.getView(), rowText) != null, 15000));
        HealthTestSupport.row(tab.getView(), rowText).performClick();
        return HealthTestSupport.next(screen);
    }

    /** The view under root with the id that takes taps, or null. */
    private static View tapped(View root, int id) {
        if (root.getId() == id && root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = tapped(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a toast window (CustomerToast) shows the text. */
    private static boolean toastShows(String text) {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (HealthTestSupport.texts(view).contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    /** Whether the view, its page scrolled to it, shows on the screen. */
    static boolean seenOnceScrolledTo(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return view.getGlobalVisibleRect(new Rect());
    }

    /** The blood-sugar charts under root. */
    private static List<BloodSugerCommonView> charts(View root) {
        List<BloodSugerCommonView> found = new ArrayList<>();
        if (root instanceof BloodSugerCommonView) {
            found.add((BloodSugerCommonView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(charts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Whether a history chart under root, once drawn, shows the value at a time starting with
     * the given text, as its touch bubble gives them.
     */
    static boolean chartShows(View root, String time, String value) {
        if (root instanceof SportsCommonView && root.getWidth() > 0 && root.getHeight() > 0) {
            SportsCommonView chart = (SportsCommonView) root;
            chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
            for (int x = 0; x < chart.getWidth(); x++) {
                String[] bubble = chart.formatPosition(x, "步");
                if (bubble[0].startsWith(time) && bubble[1].equals(value)) {
                    return true;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (chartShows(((ViewGroup) root).getChildAt(i), time, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The time the touch bubble of the first drawn chart under root names once its line is dragged onto the plot's start. */
    static String bubbleAtPlotStart(View root) {
        SportsCommonView chart = drawnCharts(root).get(0);
        return bubbleDraggedTo(chart, chart.getMarginLeft()).split("\\|")[0];
    }

    /** A finger on the chart's bubble drags it to x: the bubble's two lines then, as "time|value". */
    static String bubbleDraggedTo(View chart, float x) {
        ViewGroup page = (ViewGroup) chart.getParent();
        TouchView touch = (TouchView) page.findViewById(R.id.touchview);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        Canvas canvas = new Canvas(Bitmap.createBitmap(touch.getWidth(), touch.getHeight(), Bitmap.Config.ARGB_8888));
        touch.draw(canvas);
        RectF bubble = Shadows.shadowOf(canvas).getLastDrawnRoundRect().rect;
        // the touches go to the chart's page where the chart is, so the view on top there takes them
        float y = chart.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bubble.centerX(), y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        canvas = new Canvas(Bitmap.createBitmap(touch.getWidth(), touch.getHeight(), Bitmap.Config.ARGB_8888));
        touch.draw(canvas);
        // the bubble's two lines are the last texts drawn
        int n = Shadows.shadowOf(canvas).getTextHistoryCount();
        return Shadows.shadowOf(canvas).getDrawnTextEvent(n - 2).text + "|" + Shadows.shadowOf(canvas).getDrawnTextEvent(n - 1).text;
    }

    private static List<SportsCommonView> drawnCharts(View root) {
        List<SportsCommonView> found = new ArrayList<>();
        if (root instanceof SportsCommonView && root.getWidth() > 0) {
            found.add((SportsCommonView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(drawnCharts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }
}
