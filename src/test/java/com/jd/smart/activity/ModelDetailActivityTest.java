package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jd.smart.dynamiclayout.view.ViewGroupCommitBtn;
import com.jd.smart.dynamiclayout.view.ViewGroupControlRadio;
import com.jd.smart.dynamiclayout.view.ViewGroupPickValue;
import com.jd.smart.dynamiclayout.view.ViewGroupProgress;
import com.jd.smart.dynamiclayout.view.ViewGroupProgressBar;
import com.jd.smart.dynamiclayout.view.ViewGroupSeekbar;
import com.jd.smart.dynamiclayout.view.ViewGroupSwitchControl;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.dynamiclayout.util.DynamicLayoutManager;
import com.jd.smart.utils.FileUtils2;
import com.jd.smart.activity.adddevice.AddDeviceSupport;
import com.jd.smart.dynamiclayout.view.html.WebViewJavascriptBridge;
import com.jd.smart.fragment.detail.HtmlDetailFragment;
import com.jd.smart.fragment.detail.NativeDetailFragment;
import com.jd.smart.service.DeviceDetailService;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DeviceRoutes;
import com.jd.smart.stub.Reply;
import com.jd.smart.stub.device.LanDevice;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.LanDeviceCache;
import com.jd.smart.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * The device page of the lamp: a native panel built from its product template; its switch sends
 * the "power" stream to the backend and then shows the device's new state; its commit button
 * sends the state the panel shows. The purifier's web page, with the purifier on the home Wi-Fi,
 * finds it on the LAN and sends its controls to it over UDP, not to the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelDetailActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** Answers still on their way to this test's panel reach it before the next test starts; then its page is left. */
    @After
    public void letAnswersArrive() throws Exception {
        DeviceTestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("http-") && t.getState() == Thread.State.RUNNABLE), 5000);
        DeviceTestSupport.leavePages();
    }

    @Test
    public void nativePanelSwitchSendsItsStreamAndShowsTheNewState() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            DeviceTestSupport.device("1001").getJSONArray("streams").getJSONObject(0).put("current_value", "0");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "1001");
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();

        assertTrue("the native panel was not built", DeviceTestSupport.waitFor(() ->
                page.detailFragment instanceof NativeDetailFragment
                        && DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupSwitchControl.class) != null, 15000));
        final ViewGroupSwitchControl power = DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupSwitchControl.class);
        final CheckBox box = DeviceTestSupport.find(power, CheckBox.class);
        assertNotNull(box);

        box.performClick();
        assertTrue("the stream did not reach the device", DeviceTestSupport.waitFor(
                () -> "1".equals(DeviceTestSupport.stream("1001", "power")), 15000));
        assertTrue("the panel does not show the new state", DeviceTestSupport.waitFor(() -> box.isChecked(), 15000));
        assertEquals("1", DeviceTestSupport.stream("1001", "power"));
    }

    @Test
    public void switchOfALampThatWentOffShowsTheRefusal() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            JSONObject lamp = new JSONObject(DeviceTestSupport.device("1001").toString());
            lamp.getJSONArray("streams").getJSONObject(0).put("current_value", "0");
            BackendServer.start().store().list("user_devices").put(lamp.put("feed_id", "3011").put("device_id", "dev3011").put("device_name", "断电台灯"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "3011");
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();
        assertTrue("the native panel was not built", DeviceTestSupport.waitFor(() ->
                DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupSwitchControl.class) != null, 15000));
        final CheckBox box = DeviceTestSupport.find(DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupSwitchControl.class), CheckBox.class);

        // the lamp is switched off at the wall before the page hears of it: the backend refuses the control
        synchronized (BackendServer.start().store()) {
            DeviceTestSupport.device("3011").put("status", "0");
        }
        ShadowToast.reset();
        box.performClick();
        assertTrue("the refusal was not shown", DeviceTestSupport.waitFor(() -> "设备不在线".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(DeviceTestSupport.waitFor(box::isEnabled, 5000));
        assertFalse(box.isChecked());
    }

    /** The device information page's switch turned on and refused by the backend, or not answered, shows the device still off. */
    @Test
    public void deviceInfoSwitchRefusedShowsTheOldState() throws Exception {
        DeviceTestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class).putExtra("feed_id", "1001");
        DeviceDetailActivity page = Robolectric.buildActivity(DeviceDetailActivity.class, intent).create().get();
        page.switchBox.setChecked(true);
        page.switchOn = true;
        new DeviceSwitchResponseHandler(page).onSuccess(200, null, "{\"code\":\"500\",\"error_msg\":\"设备不在线\"}");
        assertEquals("设备不在线", ShadowToast.getTextOfLatestToast());
        assertFalse(page.switchBox.isChecked());

        page.switchBox.performClick();
        assertTrue(DeviceTestSupport.waitFor(() -> "网络或服务器错误".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertFalse(page.switchBox.isChecked());
        assertEquals(R.drawable.switch_selector1, shadowOf(page.switchBox.getBackground()).getCreatedFromResId());
    }

    /** The device information page's switch answered with a reply that carries no code shows the old state and can be tapped again. */
    @Test
    public void deviceInfoSwitchAnsweredWithoutACodeShowsTheOldState() throws Exception {
        DeviceTestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class).putExtra("feed_id", "1001");
        DeviceDetailActivity page = Robolectric.buildActivity(DeviceDetailActivity.class, intent).create().get();
        page.switchBox.setChecked(true);
        page.switchOn = true;
        DeviceSwitchResponseHandler handler = new DeviceSwitchResponseHandler(page);
        handler.onStart();
        handler.onSuccess(200, null, "{\"status\":\"0\",\"result\":null,\"error\":null}");
        assertFalse(page.switchBox.isChecked());
        assertTrue(page.switchBox.isClickable());
    }

    @Test
    public void commitButtonSendsTheStateThePanelShows() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            DeviceTestSupport.device("1001").getJSONArray("streams").getJSONObject(0).put("current_value", "1");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "1001");
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();
        assertTrue("the panel does not show the lamp on", DeviceTestSupport.waitFor(() -> {
            ViewGroupSwitchControl power = DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupSwitchControl.class);
            return power != null && DeviceTestSupport.find(power, CheckBox.class).isChecked();
        }, 15000));

        // the lamp is switched off elsewhere; the panel still shows it on and commits that
        synchronized (BackendServer.start().store()) {
            DeviceTestSupport.device("1001").getJSONArray("streams").getJSONObject(0).put("current_value", "0");
        }
        ViewGroupCommitBtn commit = DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupCommitBtn.class);
        DeviceTestSupport.find(commit, Button.class).performClick();
        assertTrue("the panel's state was not sent", DeviceTestSupport.waitFor(
                () -> "1".equals(DeviceTestSupport.stream("1001", "power")), 15000));
    }

    /** A snapshot answered as a success but without its result leaves the panel as it was. */
    @Test
    public void snapshotWithoutItsResultLeavesThePanel() throws Exception {
        final BackendServer server = BackendServer.start();
        final AtomicBoolean answered = new AtomicBoolean();
        server.on("/f/service/getStreamSnapshot", request -> {
            answered.set(true);
            return Reply.json(new JSONObject().put("status", "0"));
        });
        try {
            DeviceTestSupport.signIn();
            final ModelDetailActivity page = DeviceTestSupport.openDevicePage("1001");
            assertTrue("no snapshot was asked for", DeviceTestSupport.waitFor(answered::get, 15000));
            DeviceTestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().startsWith("http-") && t.getState() == Thread.State.RUNNABLE), 5000);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupSwitchControl.class));
        } finally {
            new DeviceRoutes().register(server);
        }
    }

    @Test
    public void radioItemSendsItsValue() throws Exception {
        DeviceTestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "1001");
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();
        assertTrue("the panel has no mode choice", DeviceTestSupport.waitFor(() ->
                DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupControlRadio.class) != null, 15000));
        ViewGroupControlRadio mode = DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupControlRadio.class);
        HealthTestSupport.withText(mode, "阅读").performClick();
        assertTrue("the mode did not reach the device", DeviceTestSupport.waitFor(
                () -> "2".equals(DeviceTestSupport.stream("1001", "mode")), 15000));
    }

    @Test
    public void lampPageOpenedForTheFirstTimeShowsItsHeadPicture() throws Exception {
        DeviceTestSupport.signIn();
        // a first visit: neither the lamp's page nor its product template is cached yet
        for (File dir : new File[]{DynamicLayoutManager.getCacheDir(RuntimeEnvironment.getApplication()),
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs")}) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
        final ModelDetailActivity page = DeviceTestSupport.openDevicePage("1001");
        final ImageView head = (ImageView) page.findViewById(R.id.headimage_model);
        assertTrue("the template's head picture is not shown", DeviceTestSupport.waitFor(
                () -> head.getDrawable() instanceof BitmapDrawable, 15000));
    }

    /**
     * The lamp page's menu opens its help page; a link followed there, the phone's Back goes back
     * to the help page, as the page's own back arrow does, and only then closes it.
     */
    @Test
    public void menuHelpPageGoesBackThroughItsLinksOnBack() throws Exception {
        DeviceTestSupport.signIn();
        final ModelDetailActivity page = DeviceTestSupport.openDevicePage("1001");
        final LinearLayout menu = (LinearLayout) page.findViewById(R.id.layout_menu);
        assertTrue("the menu did not load", DeviceTestSupport.waitFor(() -> menu.getChildCount() > 0, 15000));
        menu.getChildAt(0).performClick();
        ModelProductWebviewActivity help = DeviceTestSupport.next(page, ModelProductWebviewActivity.class);
        assertEquals("使用帮助", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
        WebView web = (WebView) help.findViewById(R.id.webView);
        assertEquals("https://web.example/help/device.html", shadowOf(web).getLastLoadedUrl());

        // a link of the help page followed
        shadowOf(web).pushEntryToHistory("https://web.example/help/device.html");
        shadowOf(web).pushEntryToHistory("https://web.example/help/reset.html");
        help.onBackPressed();
        assertFalse("Back closed the help page", help.isFinishing());
        assertEquals("https://web.example/help/device.html", web.getUrl());
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    /**
     * A native device of its own (feed and product "10xx") whose product's template and control
     * configuration the app already holds in its layout cache, as after an earlier visit.
     */
    static ModelDetailActivity openPanel(String feed, String streams, String template, JSONObject config) throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            JSONObject d = new JSONObject(DeviceTestSupport.device("1001").toString());
            BackendServer.start().store().list("user_devices").put(d.put("feed_id", feed).put("device_id", "dev" + feed)
                    .put("device_name", "面板" + feed).put("product_id", "p" + feed).put("streams", new JSONArray(streams)));
        }
        File dir = DynamicLayoutManager.getCacheDir(RuntimeEnvironment.getApplication());
        FileUtils2.writeFile("<device deviceid=\"p" + feed + "\">" + template + "</device>", new File(dir,
                AesKeyUtil.encrypt(ApiUrls.productTemplateUrl + "?productId=p" + feed)).getAbsolutePath());
        FileUtils2.writeFile(config.toString(), new File(dir,
                AesKeyUtil.encrypt(ApiUrls.productTemplateControlsUrl + "?productId=p" + feed)).getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", feed);
        return Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();
    }

    @Test
    public void stepPickerValueIsSentByTheCommitButton() throws Exception {
        JSONObject config = new JSONObject()
                .put("level", new JSONObject().put("typeid", "CCStepPicker").put("streamid", "level")
                        .put("parameters", "{\"pMinValue\":0,\"pMaxValue\":100,\"pStepValue\":5}"))
                .put("commit", new JSONObject().put("typeid", "CCButtonCommit").put("parameters", "{}"));
        final ModelDetailActivity page = openPanel("1041", "[{\"stream_id\":\"level\",\"current_value\":\"20\"}]",
                "<control id=\"level\" left=\"40\" top=\"40\" width=\"240\" height=\"48\"/>"
                        + "<control id=\"commit\" left=\"40\" top=\"120\" width=\"240\" height=\"48\"/>", config);
        assertTrue("the panel has no step picker", DeviceTestSupport.waitFor(() ->
                DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupPickValue.class) != null
                        && DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupCommitBtn.class) != null, 15000));
        ViewGroupPickValue level = DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupPickValue.class);
        // it shows the device's level and steps on from it
        assertTrue("the picker does not show the device's level", DeviceTestSupport.waitFor(
                () -> "20".equals(level.getCurrentValue()), 15000));
        level.findViewById(R.id.btn_add).performClick();
        level.findViewById(R.id.btn_add).performClick();
        assertEquals("30", level.getCurrentValue());
        ViewGroupCommitBtn commit = DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupCommitBtn.class);
        DeviceTestSupport.find(commit, Button.class).performClick();
        assertTrue("the picked value was not sent", DeviceTestSupport.waitFor(
                () -> "30".equals(DeviceTestSupport.stream("1041", "level")), 15000));
    }

    @Test
    public void sliderDraggedToItsEndSendsItsLastStep() throws Exception {
        JSONObject config = new JSONObject().put("temp", new JSONObject().put("typeid", "CCSeekbar").put("streamid", "temp")
                .put("parameters", "{\"pMinValue\":16,\"pMaxValue\":30,\"pStepValue\":4}"));
        final ModelDetailActivity page = openPanel("1043", "[{\"stream_id\":\"temp\",\"current_value\":\"20\"}]",
                "<control id=\"temp\" left=\"40\" top=\"40\" width=\"240\" height=\"48\"/>", config);
        assertTrue("the panel has no slider", DeviceTestSupport.waitFor(() ->
                DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupSeekbar.class) != null, 15000));
        SeekBar bar = DeviceTestSupport.find(DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupSeekbar.class), SeekBar.class);
        // dragged to the right end: 16 + 3 * 4 is the highest step within 30
        bar.setProgress(bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue("the slider's end was not sent", DeviceTestSupport.waitFor(
                () -> "28".equals(DeviceTestSupport.stream("1043", "temp")), 15000));
    }

    @Test
    public void moveViewIsBuiltAndFollowsItsStream() throws Exception {
        JSONObject config = new JSONObject()
                .put("marker", new JSONObject().put("typeid", "CCMoveView").put("streamid", "temp")
                        .put("parameters", "{\"pMinValue\":0,\"pMaxValue\":100,\"pType\":\"horizontal\",\"pSize\":1}"));
        final ModelDetailActivity page = openPanel("1042", "[{\"stream_id\":\"temp\",\"current_value\":\"50\"}]",
                "<control id=\"marker\" left=\"0\" top=\"40\" width=\"20\" height=\"20\"/>", config);
        assertTrue("the panel has no moving marker", DeviceTestSupport.waitFor(() ->
                DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupProgress.class) != null, 15000));
        ViewGroupProgress marker = DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupProgress.class);
        assertTrue("the marker is not moved to the stream's value",
                ((FrameLayout.LayoutParams) marker.getLayoutParams()).leftMargin > 0);
    }

    @Test
    public void moveViewWithoutAValueStartsAtItsMinimum() throws Exception {
        JSONObject config = new JSONObject()
                .put("marker", new JSONObject().put("typeid", "CCMoveView").put("streamid", "temp")
                        .put("parameters", "{\"pMinValue\":16,\"pMaxValue\":30,\"pType\":\"horizontal\",\"pSize\":1}"));
        // the device has not reported its temperature yet
        final ModelDetailActivity page = openPanel("6101", "[]",
                "<control id=\"marker\" left=\"40\" top=\"40\" width=\"20\" height=\"20\"/>", config);
        assertTrue("the panel has no moving marker", DeviceTestSupport.waitFor(() ->
                DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupProgress.class) != null, 15000));
        ViewGroupProgress marker = DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupProgress.class);
        // where the template puts it, the track's start
        assertEquals((int) (40 * page.getResources().getDisplayMetrics().density),
                ((FrameLayout.LayoutParams) marker.getLayoutParams()).leftMargin);
    }

    @Test
    public void htmlControlWithoutAStreamValueKeepsItsInitialValue() throws Exception {
        String page64 = Base64.encodeToString("<html><body>dial</body></html>".getBytes("UTF-8"), Base64.NO_WRAP);
        JSONObject config = new JSONObject().put("dial", new JSONObject().put("typeid", "CCHtml").put("streamid", "level")
                .put("parameters", new JSONObject().put("pHtml", page64).put("pCurValue", "25").toString()));
        // the device has not reported its level yet
        final ModelDetailActivity page = openPanel("6102", "[]",
                "<control id=\"dial\" left=\"40\" top=\"40\" width=\"200\" height=\"100\"/>", config);
        assertTrue("the panel has no web control", DeviceTestSupport.waitFor(() ->
                DeviceTestSupport.find(page.getWindow().getDecorView(), WebView.class) != null, 15000));
        WebView web = DeviceTestSupport.find(page.getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertEquals("javascript:RefreshControl('25')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void htmlControlGetsItsWholePageWithColoursAndPercents() throws Exception {
        String html = "<html><body style=\"color:#f00\">50%</body></html>";
        JSONObject config = new JSONObject().put("dial", new JSONObject().put("typeid", "CCHtml").put("streamid", "level")
                .put("parameters", new JSONObject().put("pHtml", Base64.encodeToString(html.getBytes("UTF-8"), Base64.NO_WRAP)).toString()));
        final ModelDetailActivity page = openPanel("6103", "[]",
                "<control id=\"dial\" left=\"40\" top=\"40\" width=\"200\" height=\"100\"/>", config);
        assertTrue("the panel has no web control", DeviceTestSupport.waitFor(() ->
                DeviceTestSupport.find(page.getWindow().getDecorView(), WebView.class) != null, 15000));
        WebView web = DeviceTestSupport.find(page.getWindow().getDecorView(), WebView.class);
        // given as text, not as a URL-encoded address that ends at the '#'
        assertNotNull("the page was given as an address", shadowOf(web).getLastLoadDataWithBaseURL());
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void progressBarIsFilledFromItsMinimum() throws Exception {
        JSONObject config = new JSONObject()
                .put("bar", new JSONObject().put("typeid", "CCProgressBar").put("streamid", "level")
                        .put("parameters", "{\"pMinValue\":10,\"pMaxValue\":50,\"pCurValue\":30}"));
        final ModelDetailActivity page = openPanel("5601", "[{\"stream_id\":\"level\",\"current_value\":\"30\"}]",
                "<control id=\"bar\" left=\"40\" top=\"40\" width=\"240\" height=\"20\"/>", config);
        assertTrue("the panel has no progress bar", DeviceTestSupport.waitFor(() ->
                DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupProgressBar.class) != null, 15000));
        ProgressBar bar = DeviceTestSupport.find(
                DeviceTestSupport.find(page.getWindow().getDecorView(), ViewGroupProgressBar.class), ProgressBar.class);
        // 30 of 10..50 is halfway
        assertEquals(bar.getMax() / 2, bar.getProgress());
    }

    @Test
    public void webPageKeepsTheFullNameAfterTheSettings() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            // a second purifier (a web page) with a name longer than the title shows
            JSONObject purifier = new JSONObject(DeviceTestSupport.device("1002").toString());
            BackendServer.start().store().list("user_devices").put(purifier.put("feed_id", "1012").put("device_id", "dev1012")
                    .put("device_name", "客厅里的空气净化器一号"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "1012");
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();
        final WebView[] web = new WebView[1];
        assertTrue("the web page was not loaded", DeviceTestSupport.waitFor(() -> page.getDeviceInfo() != null
                && (web[0] = DeviceTestSupport.find(page.getWindow().getDecorView(), WebView.class)) != null
                && shadowOf(web[0]).getJavascriptInterface("_WebViewJavascriptBridge") != null, 15000));

        // the settings are opened from the title bar and left again
        page.findViewById(R.id.button4).performClick();
        DeviceSettingActivity settings = DeviceTestSupport.next(page, DeviceSettingActivity.class);
        settings.findViewById(R.id.iv_left).performClick();
        shadowOf(page).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        // the page asks for the device's data: its name is whole (only the title is shortened)
        ((WebViewJavascriptBridge) shadowOf(web[0]).getJavascriptInterface("_WebViewJavascriptBridge"))._handleMessageFromJs(
                "{\"type\":\"initDeviceData\"}", null, null, "cb_7", null);
        assertTrue("no reply to the page", DeviceTestSupport.waitFor(
                () -> String.valueOf(shadowOf(web[0]).getLastLoadedUrl()).contains("cb_7"), 10000));
        assertTrue(shadowOf(web[0]).getLastLoadedUrl(), shadowOf(web[0]).getLastLoadedUrl().contains("客厅里的空气净化器一号"));

        // the page sets its own button in place of the settings one: it stands at the title's right, not over the back arrow
        ((WebViewJavascriptBridge) shadowOf(web[0]).getJavascriptInterface("_WebViewJavascriptBridge"))._handleMessageFromJs(
                "{\"type\":\"configActionBar\",\"data\":{\"what\":[\"button1\",\"button3\"],\"display\":[\"drawable_back\",\"保存\"],"
                        + "\"callBackName\":[\"onBack\",\"onSave\"]}}", null, null, "cb_8", null);
        final View save = page.findViewById(R.id.button3);
        assertTrue(DeviceTestSupport.waitFor(() -> save.isShown() && save.getWidth() > 0, 5000));
        assertTrue(save.getLeft() >= page.findViewById(R.id.button1).getRight());
    }

    /** A link on the device page to a page of another site opens outside it, where the page's bridge is not. */
    @Test
    public void webPageLinkToAnotherSiteOpensOutsideThePage() throws Exception {
        DeviceTestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "1002");
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();
        final WebView[] web = new WebView[1];
        assertTrue("the web page was not loaded", DeviceTestSupport.waitFor(() -> page.getDeviceInfo() != null
                && (web[0] = DeviceTestSupport.find(page.getWindow().getDecorView(), WebView.class)) != null
                && shadowOf(web[0]).getJavascriptInterface("_WebViewJavascriptBridge") != null, 15000));
        assertTrue(shadowOf(web[0]).getWebViewClient().shouldOverrideUrlLoading(web[0], "https://news.example/today.html"));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://news.example/today.html", opened.getDataString());
    }

    @Test
    public void webPageControlsTheDeviceFoundOnTheLan() throws Exception {
        DeviceTestSupport.signIn();
        AddDeviceSupport.onWifi("HomeNet");
        synchronized (BackendServer.start().store()) {
            DeviceTestSupport.device("1002").getJSONArray("streams").getJSONObject(1).put("current_value", "1");
        }
        final int[] status = {-1};
        BroadcastReceiver probe = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                status[0] = intent.getIntExtra("status", -1);
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(probe, new IntentFilter("com.jd.smart.action.status_change"));
        String localKey = AesKeyUtil.encrypt(DeviceTestSupport.device("1002").getString("access_key"));
        try (LanDevice purifier = LanDevice.added("AA:BB:CC:00:10:02", "purifier-uuid", "1002", localKey)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "1002");
            final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();
            final WebView[] web = new WebView[1];
            assertTrue("the web page was not loaded", DeviceTestSupport.waitFor(() -> page.getSupportFragmentManager()
                    .findFragmentById(R.id.detail_container) instanceof HtmlDetailFragment
                    && (web[0] = DeviceTestSupport.find(page.getWindow().getDecorView(), WebView.class)) != null
                    && shadowOf(web[0]).getJavascriptInterface("_WebViewJavascriptBridge") != null, 15000));

            // the system runs the LAN service the page starts; the page probes the device every 5 s
            final DeviceDetailService service = Robolectric.buildService(DeviceDetailService.class).create().get();
            assertTrue("the device was not found on the LAN", DeviceTestSupport.waitFor(() -> {
                for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                    if (DeviceDetailService.class.getName().equals(started.getComponent().getClassName())) {
                        service.onStartCommand(started, 0, 1);
                    }
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return status[0] == 0;
            }, 30000));

            ((WebViewJavascriptBridge) shadowOf(web[0]).getJavascriptInterface("_WebViewJavascriptBridge"))._handleMessageFromJs(
                    "{\"type\":\"controlDevice\",\"data\":\"[{\\\"stream_id\\\":\\\"mode\\\",\\\"current_value\\\":\\\"2\\\"}]\"}",
                    null, null, "cb_9", null);
            assertTrue("the command did not reach the device", DeviceTestSupport.waitFor(() -> "2".equals(purifier.stream("mode")), 10000));
            assertTrue("no reply to the page", DeviceTestSupport.waitFor(
                    () -> String.valueOf(shadowOf(web[0]).getLastLoadedUrl()).contains("cb_9"), 10000));
            String reply = shadowOf(web[0]).getLastLoadedUrl();
            assertTrue(reply, reply.contains("mode") && !reply.contains("errorCode"));
            assertEquals("the command went to the backend", "1", DeviceTestSupport.stream("1002", "mode"));

            // the next probe uploads the LAN control: the backend takes it into the device and the usage record
            assertTrue("the LAN control was not uploaded", DeviceTestSupport.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return "2".equals(DeviceTestSupport.stream("1002", "mode"));
            }, 20000));
            assertEquals("模式设为2", BackendServer.start().store().list("usage_records").getJSONObject(0).getString("operation"));
        } finally {
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(probe);
            LanDeviceCache.removeDevice("1002");
        }
    }

    @Test
    public void homeSnapshotLeavesTheOpenPagesLanProbeRunning() throws Exception {
        DeviceTestSupport.signIn();
        AddDeviceSupport.onWifi("HomeNet");
        final int[] status = {-1};
        BroadcastReceiver probe = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                status[0] = intent.getIntExtra("status", -1);
            }
        };
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(probe, new IntentFilter("com.jd.smart.action.status_change"));
        String localKey = AesKeyUtil.encrypt(DeviceTestSupport.device("1002").getString("access_key"));
        final ServiceController<DeviceDetailService> service = Robolectric.buildService(DeviceDetailService.class).create();
        try (LanDevice purifier = LanDevice.added("AA:BB:CC:00:10:02", "purifier-uuid", "1002", localKey)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "1002");
            Robolectric.buildActivity(ModelDetailActivity.class, intent).setup();
            // the system runs the LAN service the page starts; the page probes the device every 5 s
            BooleanSupplier probed = () -> {
                for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                    if (DeviceDetailService.class.getName().equals(started.getComponent().getClassName())) {
                        service.get().onStartCommand(started, 0, 1);
                    }
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return status[0] == 0;
            };
            assertTrue("the device was not found on the LAN", DeviceTestSupport.waitFor(probed, 30000));
            // the card home beneath asks the service for its visible cards' snapshots
            status[0] = -1;
            service.get().onStartCommand(new Intent(RuntimeEnvironment.getApplication(), DeviceDetailService.class)
                    .setAction("com.jd.smart.action.home_snapshot").putExtra("feed_ids", new ArrayList<>(Arrays.asList("1001"))), 0, 2);
            assertTrue("the page's probe stopped", DeviceTestSupport.waitFor(probed, 15000));
        } finally {
            service.destroy();
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(probe);
            LanDeviceCache.removeDevice("1002");
        }
    }

    /**
     * Opened again, a lamp found on the LAN gets its cached detail and then the network's: the page
     * keeps the panel it built and shows its menu once.
     */
    @Test
    public void lanLampPageOpenedAgainKeepsItsPanelAndShowsItsMenuOnce() throws Exception {
        DeviceTestSupport.signIn();
        AddDeviceSupport.onWifi("HomeNet");
        String localKey;
        synchronized (BackendServer.start().store()) {
            JSONObject lamp = new JSONObject(DeviceTestSupport.device("1001").toString());
            BackendServer.start().store().list("user_devices").put(lamp.put("feed_id", "8900").put("device_id", "dev8900").put("device_name", "rpc台灯"));
            localKey = AesKeyUtil.encrypt(lamp.getString("access_key"));
        }
        try (LanDevice lamp = LanDevice.added("AA:BB:CC:00:89:00", "lamp-uuid", "8900", localKey)) {
            // the system runs the LAN service the page starts, which finds the lamp
            final DeviceDetailService service = Robolectric.buildService(DeviceDetailService.class).create().get();
            for (int visit = 1; visit <= 2; visit++) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "8900");
                ActivityController<ModelDetailActivity> controller = Robolectric.buildActivity(ModelDetailActivity.class, intent);
                final int[] panels = {0};
                controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                        panels[0] += f instanceof NativeDetailFragment ? 1 : 0;
                    }
                }, false);
                final ModelDetailActivity page = controller.setup().get();
                final LinearLayout[] menu = new LinearLayout[1];
                assertTrue("the panel was not built", DeviceTestSupport.waitFor(() -> {
                    for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                        if (DeviceDetailService.class.getName().equals(started.getComponent().getClassName())) {
                            service.onStartCommand(started, 0, 1);
                        }
                    }
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    if (menu[0] == null) {
                        menu[0] = (LinearLayout) page.findViewById(R.id.layout_menu);
                    }
                    return menu[0] != null && menu[0].getChildCount() > 0 && LanDeviceCache.findConnectedDevice("8900") != null;
                }, 30000));
                DeviceTestSupport.waitFor(() -> {
                    shadowOf(Looper.getMainLooper()).idle();
                    return panels[0] > 1 || menu[0].getChildCount() > 1;
                }, 5000);
                assertEquals("visit " + visit + ": panels built", 1, panels[0]);
                assertEquals("visit " + visit + ": menu items", 1, menu[0].getChildCount());
                controller.pause().stop().destroy();
            }
        } finally {
            LanDeviceCache.removeDevice("8900");
        }
    }

    /**
     * A gateway's web page opens one of its sub-devices; the user gives up waiting (Back closes the
     * spinner, Back again shows the gateway from its cache). The sub-device's detail arriving then
     * leaves the gateway's page and its cached detail alone.
     */
    @Test
    public void lateSubDeviceAnswerLeavesTheGatewayPage() throws Exception {
        DeviceTestSupport.signIn();
        final BackendServer server = BackendServer.start();
        synchronized (server.store()) {
            JSONObject gateway = new JSONObject(DeviceTestSupport.device("1002").toString());
            server.store().list("user_devices").put(gateway.put("feed_id", "9101").put("device_id", "dev9101")
                    .put("device_name", "客厅网关").put("main_sub_type", 1));
            JSONObject door = new JSONObject(DeviceTestSupport.device("1002").toString());
            server.store().list("user_devices").put(door.put("feed_id", "9102").put("device_id", "dev9102").put("device_name", "门磁")
                    .put("product_uuid", "door-uuid").put("main_sub_type", 2).put("p_feed_id", "9101")
                    .put("h5", "https://web.example/h5/door/index.html"));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class).putExtra("feed_id", "9101");
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();
        final WebView[] web = new WebView[1];
        assertTrue("the web page was not loaded", DeviceTestSupport.waitFor(() -> page.getDeviceInfo() != null
                && (web[0] = DeviceTestSupport.find(page.getWindow().getDecorView(), WebView.class)) != null
                && shadowOf(web[0]).getJavascriptInterface("_WebViewJavascriptBridge") != null, 15000));
        // the web view shows the gateway's page (Robolectric's keeps no history of its own)
        shadowOf(web[0]).pushEntryToHistory(shadowOf(web[0]).getLastLoadedUrl());
        final TextView title = (TextView) page.findViewById(R.id.tv_title);
        assertEquals("客厅网关", title.getText().toString());

        // the sub-device's detail (the stand-in's, as getFeedDetail gives it) is held until the user is back on the gateway
        final CountDownLatch back = new CountDownLatch(1);
        final AtomicBoolean answered = new AtomicBoolean();
        server.on("/f/service/getStreamsAndH5Info", request -> {
            if ("9102".equals(request.param("feed_id"))) {
                back.await(20, TimeUnit.SECONDS);
            }
            try (InputStream in = new URL("http://127.0.0.1/f/service/getFeedDetail?feed_id=" + request.param("feed_id")).openStream()) {
                return Reply.json(new JSONObject(new String(in.readAllBytes(), "UTF-8")));
            } finally {
                answered.set(true);
            }
        });
        try {
            ((WebViewJavascriptBridge) shadowOf(web[0]).getJavascriptInterface("_WebViewJavascriptBridge"))._handleMessageFromJs(
                    "{\"type\":\"jumpSubDevice\",\"data\":\"door-uuid\"}", null, null, null, null);
            // the jump runs at once on the main thread; read its spinner before earlier tests' panels, still polling, hide it
            assertTrue("no spinner", ShadowDialog.getLatestDialog() instanceof LoadingDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().onBackPressed();
            page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals("客厅网关", title.getText().toString());

            back.countDown();
            assertTrue("the sub-device's detail did not arrive", DeviceTestSupport.waitFor(() -> answered.get()
                    && Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().startsWith("http-") && t.getState() == Thread.State.RUNNABLE), 20000));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("客厅网关", title.getText().toString());
            File cache = new File(new File(page.getCacheDir(), "logs"),
                    AesKeyUtil.encrypt("user13900000000_9101_" + ApiUrls.getStreamsAndH5InfoUrl));
            String cached = new String(Base64.decode(FileUtils2.readStream(new FileInputStream(cache)), Base64.DEFAULT), "UTF-8");
            assertFalse("the gateway's cache holds the sub-device", cached.contains("门磁"));
        } finally {
            back.countDown();
            new DeviceRoutes().register(server);
        }
    }
}
