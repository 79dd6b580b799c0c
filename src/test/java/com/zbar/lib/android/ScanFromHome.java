package com.zbar.lib.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.jd.smart.R;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.QrCodeScanHandler;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URLEncoder;

/**
 * Host's part for the add-device tests: the signed-in user opens the scan screen with the card
 * home's scan button, as the program joins adding a device; a scanned code is handed on as the
 * scan screen's decoder hands it.
 */
public final class ScanFromHome {

    private ScanFromHome() {
    }

    /** The scan screen, opened from the main screen's card home (its top-right scan button). */
    public static CaptureActivity open() throws InterruptedException {
        DeviceTestSupport.signIn();
        // the host plays the scan beep as a 100 ms sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        final MainFragmentActivity host = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        assertTrue("the card home is not shown", DeviceTestSupport.waitFor(() -> host.findViewById(R.id.iv_right) != null, 10000));
        host.findViewById(R.id.iv_right).performClick();
        return DeviceTestSupport.next(host, CaptureActivity.class);
    }

    /** The text of a product's QR code: the download page with prefix and the payload. */
    public static String productCode(String prefix, String payload) throws Exception {
        return "https://smart.example/download?" + prefix
                + URLEncoder.encode(Base64.encodeToString(payload.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
    }

    /** Hands code to the scan handler as the scan screen does; returns the started step of type wanted. */
    public static Intent scan(CaptureActivity capture, String code, Class<?> wanted) throws InterruptedException {
        new QrCodeScanHandler(capture, null, null).handleScanResult(code);
        return started(capture, wanted);
    }

    /** Waits until from has started an Activity of type wanted; returns its intent. */
    public static Intent started(final Activity from, final Class<?> wanted) throws InterruptedException {
        final Intent[] found = new Intent[1];
        assertTrue(wanted.getSimpleName() + " was not started", DeviceTestSupport.waitFor(() -> {
            Intent next;
            while ((next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && wanted.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 15000));
        return found[0];
    }
}
