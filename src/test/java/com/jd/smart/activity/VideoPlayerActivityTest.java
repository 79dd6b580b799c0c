package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DeviceRoutes;
import com.jd.smart.stub.Reply;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/** Watching a camera: the page asks the backend for the video address and plays it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @After
    public void leavePages() throws Exception {
        DeviceTestSupport.leavePages();
    }

    @Test
    public void cameraPagePlaysTheAddressTheBackendReturns() throws Exception {
        DeviceTestSupport.signIn();
        // the phone is on Wi-Fi, so no mobile-data warning comes first
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("feed_id", "1003").putExtra("title", "客厅摄像头");
        final VideoPlayerActivity page = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // the camera has no code yet: the page asks for one and sends it to the camera
        assertTrue("no code asked for", DeviceTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        DeviceTestSupport.find(ask.getWindow().getDecorView(), EditText.class).setText("8866");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("no address was played", DeviceTestSupport.waitFor(() -> {
            IjkVideoView video = DeviceTestSupport.find(page.getWindow().getDecorView(), IjkVideoView.class);
            return video != null && video.isPlaying();
        }, 15000));
        IjkVideoView video = DeviceTestSupport.find(page.getWindow().getDecorView(), IjkVideoView.class);
        assertEquals("rtmp://video.example/live/1003_240", video.getVideoPath());
        assertEquals("rtmp://video.example/live/1003_240", page.playingAddress);
        assertEquals("8866", DeviceTestSupport.stream("1003", "update_encrypt"));
    }

    @Test
    public void on4gTheCameraPageAsksBeforeUsingMobileData() throws Exception {
        DeviceTestSupport.signIn();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("feed_id", "1003").putExtra("title", "客厅摄像头");
        VideoPlayerActivity page = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertTrue("no mobile-data question", ShadowDialog.getLatestDialog() instanceof CommonDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // its dark title and grey and red buttons stand on a white panel, not on the dimmed page
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.confirm);
        assertEquals(Color.WHITE, ((ColorDrawable) ((View) confirm.getParent()).getBackground()).getColor());
        assertEquals(0xFFE4393C, confirm.getCurrentTextColor());
        assertEquals(null, page.playingAddress);
    }

    /** The page of a camera of the user's that has its code already, on Wi-Fi. */
    private static VideoPlayerActivity cameraWithItsCode(String feedId, String name) throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            JSONObject camera = new JSONObject(DeviceTestSupport.device("1003").toString()).put("feed_id", feedId)
                    .put("device_id", "dev" + feedId).put("device_name", name);
            camera.getJSONArray("streams").getJSONObject(0).put("current_value", "1234");
            BackendServer.start().store().list("user_devices").put(camera);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("feed_id", feedId).putExtra("title", name);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void cameraRenamedInItsSettingsKeepsTheNewNameOnItsPageAndSettings() throws Exception {
        final VideoPlayerActivity page = cameraWithItsCode("2408", "流设摄像头");
        // its details in (the settings need them): its address plays (在线 may come first, from the status poll)
        assertTrue("the camera was not loaded", DeviceTestSupport.waitFor(() -> page.playingAddress != null, 15000));

        // renamed in its settings, which are then left
        page.findViewById(R.id.iv_right).performClick();
        DeviceSettingActivity settings = DeviceTestSupport.next(page, DeviceSettingActivity.class);
        settings.findViewById(R.id.ads_edit_name).performClick();
        final DeviceDataEditActivity edit = DeviceTestSupport.next(settings, DeviceDataEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_device_name)).setText("流设门口摄像头");
        edit.findViewById(R.id.btn_cancel).performClick();
        assertTrue("the name was not saved", DeviceTestSupport.waitFor(edit::isFinishing, 10000));
        shadowOf(settings).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settings.findViewById(R.id.iv_left).performClick();
        shadowOf(page).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        final TextView title = (TextView) page.findViewById(R.id.tv_title);
        assertEquals("流设门口摄像头", title.getText().toString());
        // in one line clear of the back button and the resolution
        android.view.ViewGroup.MarginLayoutParams margins = (android.view.ViewGroup.MarginLayoutParams) title.getLayoutParams();
        assertTrue(title.getMaxLines() == 1 && margins.leftMargin >= page.findViewById(R.id.iv_left).getWidth()
                && margins.rightMargin >= title.getRootView().getWidth() - page.findViewById(R.id.tv_resolution).getLeft());
        // the settings opened again name it so
        page.findViewById(R.id.iv_right).performClick();
        DeviceSettingActivity again = DeviceTestSupport.next(page, DeviceSettingActivity.class);
        assertEquals("流设门口摄像头", ((TextView) again.findViewById(R.id.ads_name)).getText().toString());
    }

    @Test
    public void aResolutionTappedPastWhileItsAddressIsAskedPlaysTheOneShown() throws Exception {
        final VideoPlayerActivity page = cameraWithItsCode("2409", "客厅摄像头");
        assertTrue("no address was played", DeviceTestSupport.waitFor(
                () -> "rtmp://video.example/live/2409_240".equals(page.playingAddress), 15000));
        final TextView resolution = (TextView) page.findViewById(R.id.tv_resolution);
        assertEquals("流畅", resolution.getText().toString());

        // the address of 标清 is answered only after the user has gone on to 高清
        final CountDownLatch hold = new CountDownLatch(1);
        final AtomicBoolean lateAnswered = new AtomicBoolean();
        BackendServer server = BackendServer.start();
        server.on("/f/service/getVideoAddress", request -> {
            String asked = request.param("resolution", "");
            if ("480".equals(asked)) {
                hold.await(15, TimeUnit.SECONDS);
                lateAnswered.set(true);
            }
            return Reply.ok(new JSONObject().put("video_address", "rtmp://video.example/live/2409_" + asked)
                    .put("resolution", new JSONArray().put(240).put(480).put(720)));
        });
        try {
            resolution.performClick();
            resolution.performClick();
            assertTrue("高清 was not played", DeviceTestSupport.waitFor(
                    () -> "rtmp://video.example/live/2409_720".equals(page.playingAddress), 15000));
            hold.countDown();
            assertTrue(DeviceTestSupport.waitFor(lateAnswered::get, 15000));
            DeviceTestSupport.waitFor(() -> !"rtmp://video.example/live/2409_720".equals(page.playingAddress), 2000);
        } finally {
            hold.countDown();
            new DeviceRoutes().register(server);
        }
        assertEquals("高清", resolution.getText().toString());
        assertEquals("rtmp://video.example/live/2409_720", page.playingAddress);
    }

    @Test
    public void anAddressWithFewerResolutionsThanTheOneShownStillPlays() throws Exception {
        final VideoPlayerActivity page = cameraWithItsCode("2410", "客厅摄像头");
        assertTrue("no address was played", DeviceTestSupport.waitFor(
                () -> "rtmp://video.example/live/2410_240".equals(page.playingAddress), 15000));
        final TextView resolution = (TextView) page.findViewById(R.id.tv_resolution);
        resolution.performClick();
        resolution.performClick();
        assertTrue("高清 was not played", DeviceTestSupport.waitFor(
                () -> "rtmp://video.example/live/2410_720".equals(page.playingAddress), 15000));

        // asked again, the camera now offers only two resolutions
        BackendServer server = BackendServer.start();
        server.on("/f/service/getVideoAddress", request -> Reply.ok(new JSONObject()
                .put("video_address", "rtmp://video.example/live/2410_again")
                .put("resolution", new JSONArray().put(240).put(480))));
        try {
            page.onRetry();
            assertTrue("the new address was not played", DeviceTestSupport.waitFor(
                    () -> "rtmp://video.example/live/2410_again".equals(page.playingAddress), 15000));
        } finally {
            new DeviceRoutes().register(server);
        }
        assertEquals("标清", resolution.getText().toString());
    }
}
