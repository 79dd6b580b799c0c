package com.zbar.lib.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jd.smart.R;
import com.jd.smart.activity.ChooseGWActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.QrCodeScanHandler;
import com.jd.smart.activity.adddevice.AddDeviceActivity;
import com.jd.smart.activity.adddevice.AddTVDeviceActivity;
import com.jd.smart.activity.adddevice.Step21Activity;
import com.jd.smart.activity.gateaway.AddDoorContactUI;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.model.gateaway.GateMsgModel;
import com.jd.smart.stub.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Scan a QR code: a camera frame is decoded on the scan screen and the code's product opens its
 * add step; each kind of code leads to its own step, and a code refused with a request to scan
 * again lets the next one be read; the screen shown again still closes after five idle minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQrCodeTest {
    /** The host answers the analytics service's binding with a plain binder (it would give none). */
    static void noAnalyticsService() {
        android.app.Application app = (android.app.Application) org.robolectric.RuntimeEnvironment.getApplication();
        android.content.ComponentName service = new android.content.ComponentName(app, com.weltetia.jdmanew.service.JDMAService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(service, new android.os.Binder());
    }

    static final int W = 320;
    static final int H = 240;

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** The host plays the scan beep as a 100 ms sound. */
    @org.junit.Before
    public void beepPlays() {
        noAnalyticsService();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(org.robolectric.shadows.util.DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 750; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static String productCode(String prefix, String payload) throws Exception {
        return "https://smart.example/download?" + prefix
                + URLEncoder.encode(Base64.encodeToString(payload.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
    }

    /** A preview frame (NV21) showing the QR code of text. */
    static byte[] frameOf(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 220, 220);
        byte[] frame = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xEB);
        int ox = (W - m.getWidth()) / 2, oy = (H - m.getHeight()) / 2;
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) frame[(oy + y) * W + ox + x] = 0x10;
            }
        }
        for (int i = W * H; i < frame.length; i++) frame[i] = (byte) 128;
        return frame;
    }

    static Intent nextStarted(CaptureActivity activity, Class<?> wanted) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && wanted.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    static Intent waitStarted(final CaptureActivity activity, final Class<?> wanted) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = nextStarted(activity, wanted);
                return found[0] != null;
            }
        });
        return found[0];
    }

    @Test
    public void eachKindOfCodeLeadsToItsStep() throws Exception {
        // the user opens the scan screen with the card home's scan button
        final CaptureActivity activity = ScanFromHome.open();
        SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getDecodeHandler() != null;
            }
        });
        // the hint stands under the viewfinder's frame, clear of the title
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.txtResult).getTop() >= activity.findViewById(R.id.main_title_tag).getBottom());
        // the first-use guide's 知道了 reads as the device list guide's does
        assertEquals(0xFFFFFFFF, ((android.widget.TextView) activity.findViewById(R.id.guid1)).getCurrentTextColor());
        Camera camera = com.zbar.lib.android.camera.CameraManager.getInstance().getCamera();
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(W, H);
        camera.setParameters(p);
        ShadowCamera shadowCamera = shadowOf(camera);
        // the first frame shows no code; the next request gets the code
        shadowCamera.invokePreviewCallback(new byte[W * H * 3 / 2]);
        final byte[] frame = frameOf(productCode("p=", "JDW113"));
        final Intent[] lastWifi = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                shadowCamera.invokePreviewCallback(frame);
                lastWifi[0] = nextStarted(activity, AddDeviceActivity.class);
                return lastWifi[0] != null;
            }
        });
        assertEquals(true, activity.isFinishing());
        Intent wifi = lastWifi[0];
        ConfigParams params = (ConfigParams) wifi.getSerializableExtra("configParams");
        assertEquals("JDW113", params.productModel.getProduct_uuid());

        // the other kinds of code, as the scan screen hands them over
        QrCodeScanHandler handler = new QrCodeScanHandler(activity, null, null);

        handler.handleScanResult(productCode("s=", "JDW121" + "secret-of-this-device"));
        Intent older = waitStarted(activity, Step21Activity.class);
        assertEquals("secret-of-this-device", older.getStringExtra("device_secret"));
        handler.handleScanResult(productCode("k=", "JDW121" + "key-of-this-device"));
        assertEquals("key-of-this-device", waitStarted(activity, Step21Activity.class).getStringExtra("device_secret"));

        // a Bluetooth product's code opens the Bluetooth search; a shop link opens the shop page on it
        handler.handleScanResult(productCode("b=", "BAND01"));
        assertNotNull(waitStarted(activity, com.jd.smart.activity.ble.BleScanActivity.class));
        handler.handleScanResult("https://mall.vendor.example/item/65.html");
        assertEquals("https://mall.vendor.example/item/65.html",
                waitStarted(activity, com.jd.smart.activity.SmartShopActivity.class).getStringExtra("buy_url"));

        handler.handleScanResult(productCode("c=", "JDTV01" + "0123456789abcdef0123456789abcdef" + "TV-0001"));
        Intent tv = waitStarted(activity, AddTVDeviceActivity.class);
        assertEquals("TV-0001", tv.getStringExtra("device_id"));
        assertEquals("0123456789abcdef0123456789abcdef", tv.getStringExtra("token"));

        handler.handleScanResult(productCode("g=", "JDGW01" + "AABBCCDDEEFF"));
        Intent gateway = waitStarted(activity, ChooseGWActivity.class);
        assertEquals("JDGW01", gateway.getStringExtra("uuid"));
        assertNotNull(gateway.getStringExtra("sub_mac"));

        // a developer's debug device is added at once and the home opens; a debug page opens on its product
        handler.handleScanResult(productCode("d=", "JDW113" + "DEBUG-0001"));
        assertEquals(0, waitStarted(activity, MainFragmentActivity.class).getIntExtra("index", -1));
        assertTrue(BackendServer.start().store().list("user_devices").toString().contains("\"device_id\":\"DEBUG-0001\""));
        handler.handleScanResult(productCode("h=", "JDW113,https://dev.example/page.html"));
        assertEquals("https://dev.example/page.html", waitStarted(activity, ModelDetailActivity.class).getStringExtra("h5_debug_url"));

        // a vendor appliance's code: the vendor cloud tells its type, which names our product
        handler.handleScanResult("http://qrcode.branoro.com/index.html?v=1&type=0000AC21338000724&mode=0&tsn=0000AC2133800072468021413001");
        Intent vendor = waitStarted(activity, Step21Activity.class);
        assertEquals("JDVAC1", vendor.getStringExtra("product_uuid"));
        assertEquals(com.jd.smart.stub.VendorCloud.TOKEN, vendor.getStringExtra("midea_token"));
    }

    @Test
    public void aDebugDeviceScannedTwiceIsListedOnce() throws Exception {
        for (int i = 0; i < 2; i++) {
            CaptureActivity scan = ScanFromHome.open();
            new QrCodeScanHandler(scan, null, null).handleScanResult(productCode("d=", "JDW113" + "DEBUG-2650"));
            waitStarted(scan, MainFragmentActivity.class);
        }
        // My devices, opened from the home
        MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        home.findViewById(R.id.layout_device).performClick();
        final android.widget.ListAdapter rows = ((com.jd.smart.view.dslv.DragSortListView) com.jd.smart.activity.DeviceTestSupport
                .next(home, com.jd.smart.activity.MyDeviceActivity.class).findViewById(R.id.list_view)).getInputAdapter();
        waitFor(() -> rows.getCount() > 0);
        int listed = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            if ("DEBUG-2650".equals(((com.jd.smart.model.dev.DevDetailModel) rows.getItem(i)).getDevice_id())) {
                listed++;
            }
        }
        assertEquals(1, listed);
    }

    /** The text of the QR image the share page shows (its light modules are transparent). */
    static String textOf(android.graphics.Bitmap qr) throws Exception {
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        qr.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            px[i] = (px[i] >>> 24) == 0 ? 0xffffffff : px[i];
        }
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(w, h, px)))).getText();
    }

    @Test
    public void aSharedDevicesCodeAddsItToTheScanningUsersDevices() throws Exception {
        final CaptureActivity activity = ScanFromHome.open();
        org.json.JSONArray devices = BackendServer.start().store().list("user_devices");
        synchronized (BackendServer.start().store()) {
            // a second lamp, whose owner shows its share code
            devices.put(new org.json.JSONObject(com.jd.smart.activity.DeviceTestSupport.device("1001").toString())
                    .put("feed_id", "1021").put("device_id", "dev1021").put("device_name", "客厅灯"));
        }
        final com.jd.smart.activity.DeviceShareActivity share = Robolectric.buildActivity(com.jd.smart.activity.DeviceShareActivity.class,
                new Intent().putExtra("feed_id", "1021").putExtra("device_name", "客厅灯")).setup().get();
        waitFor(() -> share.qrBitmap != null);
        String code = textOf(share.qrBitmap);
        QrCodeScanHandler handler = new QrCodeScanHandler(activity, null, null);

        // a code the backend never gave out is refused, and the scan goes on
        handler.handleScanResult("t:1021--share-1021-0");
        waitFor(() -> "二维码无效或已过期".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // the owner's own device is not added twice
        handler.handleScanResult(code);
        waitFor(() -> "您已拥有该设备".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(null, nextStarted(activity, MainFragmentActivity.class));

        // scanned by a user who does not hold it (here: after its unbind), it joins the devices as shared and the home opens
        synchronized (BackendServer.start().store()) {
            devices.remove(devices.length() - 1);
        }
        handler.handleScanResult(code);
        assertEquals(0, waitStarted(activity, MainFragmentActivity.class).getIntExtra("index", -1));
        assertEquals("添加成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("0", com.jd.smart.activity.DeviceTestSupport.device("1021").optString("is_shared"));
        synchronized (BackendServer.start().store()) {
            devices.remove(devices.length() - 1);
        }
    }

    @Test
    public void aCodeLackingItsPartsIsRefusedAsNotOurs() throws Exception {
        QrCodeScanHandler handler = new QrCodeScanHandler(ScanFromHome.open(), null, null);
        // a share code without its token, a product code shorter than a product number, and one whose payload is not Base64
        for (String code : new String[] {"t:1021", productCode("s=", "JDW1"), "https://smart.example/download?p=J"}) {
            org.robolectric.shadows.ShadowToast.reset();
            handler.handleScanResult(code);
            assertEquals("请检查是否为星辰产品二维码", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theScanScreenShownAgainStillClosesAfterFiveIdleMinutes() throws Exception {
        // opened with the card home's scan button, then the user goes Home and comes back to it
        com.jd.smart.activity.DeviceTestSupport.signIn();
        final MainFragmentActivity host = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        waitFor(() -> host.findViewById(R.id.iv_right) != null);
        host.findViewById(R.id.iv_right).performClick();
        ActivityController<CaptureActivity> scan = Robolectric.buildActivity(CaptureActivity.class,
                ScanFromHome.started(host, CaptureActivity.class)).setup();
        scan.pause().stop();
        scan.restart().start().resume();
        // five minutes without a code close it, so the camera is not left running
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(scan.get().isFinishing());
    }

    @Test
    public void aWrongDoorContactCodeLetsTheNextCodeBeScanned() throws Exception {
        // a gateway's sub-device list opened the scan screen for its door contact
        com.jd.smart.activity.DeviceTestSupport.signIn();
        GateMsgModel gate = new GateMsgModel();
        gate.setFeed_id("8850");
        gate.setSub_product_uuid("JDGW01");
        gate.setProtocol("3");
        final CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("gate", gate)).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) {
            c.surfaceCreated(holder);
        }
        waitFor(() -> activity.getDecodeHandler() != null);
        Camera camera = com.zbar.lib.android.camera.CameraManager.getInstance().getCamera();
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(W, H);
        camera.setParameters(p);
        final ShadowCamera shadowCamera = shadowOf(camera);

        // another product's code is refused with a request to scan again
        shadowCamera.invokePreviewCallback(frameOf(productCode("g=", "JDGW02" + "AABBCCDD8850")));
        waitFor(() -> "当前二维码信息不正确，请重新扫描".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the door contact's own code, scanned next, opens its add page
        final byte[] right = frameOf(productCode("g=", "JDGW01" + "AABBCCDD8851"));
        final Intent[] door = new Intent[1];
        waitFor(() -> {
            shadowCamera.invokePreviewCallback(right);
            door[0] = nextStarted(activity, AddDoorContactUI.class);
            return door[0] != null;
        });
        assertEquals("AABBCCDD8851", door[0].getStringExtra("sub_mac"));
    }
}
