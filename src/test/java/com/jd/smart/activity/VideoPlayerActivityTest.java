package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.jd.smart.stub.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/** Watching a camera: the page asks the backend for the video address and plays it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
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
        assertEquals(null, page.playingAddress);
    }
}
