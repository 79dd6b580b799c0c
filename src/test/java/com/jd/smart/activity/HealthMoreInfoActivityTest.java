package com.jd.smart.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.stub.Reply;
import com.jd.smart.stub.device.BleHealthDevice;
import com.xtremeprog.sdk.ble.StandInRadio;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * More information on a reading: on the blood-pressure screen the grade of the meter's reading
 * opens the advice for those values from the backend; on the band's sport screen the steps
 * explanation gives the band's steps, and on the scale's screen a value's detail its weighing.
 * The share page (HealthShareActivity, which no page of this version opens) given no content
 * stops loading.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthMoreInfoActivityTest {

    @After
    public void clearRadio() {
        StandInRadio.clear();
    }

    @Test
    public void gradeOfReadingOpensItsAdvice() throws Exception {
        BleHealthDevice meter = new BleHealthDevice("AA:BB:CC:DD:EE:91", "BP meter", "BPM001");
        JSONObject device = HealthRoutes.bind(BackendServer.start().store(), "BPM001", meter.bleId());
        meter.measureBloodPressure(145, 92, 70);
        StandInRadio.put(meter);

        final BloodPressureActivity screen = HealthTestSupport.bloodPressureScreen(device, "收缩压145mmHg");

        // the grade above the reading's values
        View values = HealthTestSupport.withText(screen.getWindow().getDecorView(), "收缩压145mmHg");
        ((View) values.getParent()).findViewById(R.id.quality_prompty).performClick();
        final HealthMoreInfoActivity more = HealthTestSupport.next(HealthMoreInfoActivity.class);
        final WebView page = (WebView) more.findViewById(R.id.webview);
        assertTrue(HealthTestSupport.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 10000));
        String advice = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(advice, advice.contains("145/92") && advice.contains("轻度高血压"));
        // the related articles' page dots, on the page's white: the current one seen and told apart
        final RadioGroup dots = (RadioGroup) more.findViewById(R.id.radiogroup);
        assertTrue(HealthTestSupport.waitFor(() -> dots.getChildCount() > 1, 10000));
        int current = dotColour(dots.getChildAt(0)), other = dotColour(dots.getChildAt(1));
        assertTrue(current != Color.WHITE && current != other);
    }

    /** The share page of an advice the backend has no content for stops its loading spinner. */
    @Test
    public void sharePageWithNoContentStopsLoading() throws Exception {
        final AtomicBoolean asked = new AtomicBoolean();
        BackendServer.start().on("/h/service/getDescriptionShare", request -> {
            asked.set(true);
            return Reply.ok(new JSONObject().put("content", ""));
        });
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "1");
        Robolectric.buildActivity(HealthShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthShareActivity.class).putExtra("map", map)).setup();
        assertTrue(HealthTestSupport.waitFor(() -> asked.get() && JDBaseFragmentActivty.loadingDialog == null, 10000));
    }

    private static int dotColour(View dot) {
        return ((GradientDrawable) ((RadioButton) dot).getButtonDrawable().getCurrent()).getColor().getDefaultColor();
    }

    /** The page a "more" link of a health screen opened, once it shows the backend's content. */
    private static String content() throws Exception {
        final HealthMoreInfoActivity more = HealthTestSupport.next(HealthMoreInfoActivity.class);
        final WebView page = (WebView) more.findViewById(R.id.webview);
        assertTrue(HealthTestSupport.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null, 10000));
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    /** The view of the id on the pager's page that shows the text (the pager holds other days too). */
    private static View onPageShowing(View root, int id, String text) {
        if (root.getId() == id) {
            View page = root;
            while (!(page.getParent() instanceof ViewPager)) {
                page = (View) page.getParent();
            }
            return HealthTestSupport.texts(page).contains(text) ? root : null;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = onPageShowing(((ViewGroup) root).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void stepsExplanationOfTheBandGivesTodaysSteps() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject band = HealthRoutes.bind(server.store(), "BAND01", "81EEDDCCBBAA");
        HealthTestSupport.readingNow(server, band, "sport").put("steps", 6543).put("meters", 4321).put("calories", 210);
        HealthTestSupport.connectBle();
        final Fragment tab = HealthTestSupport.healthTab();
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.texts(tab.getView()).contains("6543"), 15000));
        tab.getView().findViewById(R.id.sports_layout).performClick();
        final SportsActivity sports = HealthTestSupport.next(SportsActivity.class);
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.texts(sports).contains("6543"), 15000));

        onPageShowing(sports.getWindow().getDecorView(), R.id.desc_steps, "6543").performClick();
        String explained = content();
        assertTrue(explained, explained.contains("6543"));
    }

    @Test
    public void weightDetailOfTheScaleGivesTheWeighing() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject scale = HealthRoutes.bind(server.store(), "SCALE1", "42EEDDCCBBAA");
        HealthTestSupport.readingNow(server, scale, "physique").put("weight", "68.5").put("body_fat_ratio", "21.0");
        HealthTestSupport.connectBle();
        final Fragment tab = HealthTestSupport.healthTab();
        assertTrue(HealthTestSupport.waitFor(() -> HealthTestSupport.row(tab.getView(), "体脂秤") != null, 15000));
        HealthTestSupport.row(tab.getView(), "体脂秤").performClick();
        final BodyFatActivity scaleScreen = HealthTestSupport.next(BodyFatActivity.class);
        // the first value of the reading, its weight, on the day that shows it (the summary above shows it first)
        final View decor = scaleScreen.getWindow().getDecorView();
        assertTrue(HealthTestSupport.waitFor(() -> onPageShowing(decor, R.id.item_layout_1, "68.5") != null, 15000));
        onPageShowing(decor, R.id.item_layout_1, "68.5").performClick();
        String detail = content();
        assertTrue(detail, detail.contains("68.5"));
    }
}
