package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.model.AppSplashImageModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.SerializedPrefUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * App start: JDApplication, the splash, the getLoadingLinks call, and the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    static final String SPLASH_URL = "https://gateway.example/c/static/splash.png";

    @BeforeClass
    public static void startBackend() throws Exception {
        JSONArray links = BackendServer.start().store().list("loading_links");
        synchronized (BackendServer.start().store()) {
            while (links.length() > 0) {
                links.remove(0);
            }
            links.put(new JSONObject().put("img_url", SPLASH_URL).put("link_url", "https://m.vendor.example/promo"));
        }
    }

    interface Condition {
        boolean met() throws Exception;
    }

    static void waitFor(String what, Condition condition) throws Exception {
        for (int i = 0; i < 300 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, condition.met());
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startShowsSplashThenCountsDownToNextScreen() throws Exception {
        final JDApplication app = (JDApplication) RuntimeEnvironment.getApplication();
        assertTrue(JDApplication.getInstance() == app);

        // First start: nothing stored yet, the default splash stays 2 s while getLoadingLinks
        // brings the picture for the next start.
        LoadingActivity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(View.GONE, first.findViewById(R.id.skip).getVisibility());
        waitFor("the splash picture is stored and cached", new Condition() {
            public boolean met() {
                AppSplashImageModel model = (AppSplashImageModel) SerializedPrefUtil.getObject(app, "pref_user_cache", "splash_model");
                return model != null && SPLASH_URL.equals(model.getImg_url())
                        && ImageLoader.getInstance().getDiskCache().get(SPLASH_URL).exists();
            }
        });
        assertEquals(null, shadowOf(first).getNextStartedActivity());
        idleFor(2000);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Next start: the cached picture shows with the skip button counting 3, 2, 1.
        LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        TextView skip = (TextView) second.findViewById(R.id.skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("跳过 3", skip.getText().toString());
        idleFor(1000);
        assertEquals("跳过 2", skip.getText().toString());
        idleFor(1000);
        assertEquals("跳过 1", skip.getText().toString());
        assertEquals(null, shadowOf(second).getNextStartedActivity());
        idleFor(1000);
        next = shadowOf(second).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void skipLeavesAPictureWithoutALinkAtOnce() throws Exception {
        final JDApplication app = (JDApplication) RuntimeEnvironment.getApplication();
        final String plain = SPLASH_URL + "?without-link";
        JSONArray links = BackendServer.start().store().list("loading_links");
        JSONObject linked = links.getJSONObject(0);
        synchronized (BackendServer.start().store()) {
            links.put(0, new JSONObject().put("img_url", plain));
        }
        try {
            Robolectric.buildActivity(LoadingActivity.class).setup();
            waitFor("the picture without a link is stored and cached", new Condition() {
                public boolean met() {
                    AppSplashImageModel model = (AppSplashImageModel) SerializedPrefUtil.getObject(app, "pref_user_cache", "splash_model");
                    return model != null && plain.equals(model.getImg_url())
                            && ImageLoader.getInstance().getDiskCache().get(plain).exists();
                }
            });
        } finally {
            synchronized (BackendServer.start().store()) {
                links.put(0, linked);
            }
        }

        LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals("跳过 3", ((TextView) second.findViewById(R.id.skip)).getText().toString());
        second.findViewById(R.id.skip).performClick();
        assertNotNull("the skip button did not leave the splash", shadowOf(second).getNextStartedActivity());
    }

    /** The pages draw their own title bars: a later start's splash and main screen show no system action bar above them. */
    @Test
    public void theSplashAndTheMainScreenShowNoSystemActionBar() throws Exception {
        PreferenceUtil.putValue(RuntimeEnvironment.getApplication(), null, "isFrist", false);
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertNull(splash.getActionBar());
        idleFor(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, next).setup().get();
        assertNull(main.getActionBar());
    }

    @Test
    public void installedAppRequestsThePermissionsAndPlainHttpItsJobsUse() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo installed = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        List<String> requested = Arrays.asList(installed.requestedPermissions);
        String[][] jobs = {
                {"scanning a QR code (camera, vibration on a read code)", Manifest.permission.CAMERA, Manifest.permission.VIBRATE},
                {"the drive's transfer list (screen kept on)", Manifest.permission.WAKE_LOCK},
                {"adding a Wi-Fi device (the phone's network name and switching networks)", Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE},
                {"the band's incoming-call alert", Manifest.permission.READ_CALL_LOG},
                {"the drive's downloads and uploads in the phone's storage", Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
        };
        List<String> missing = new ArrayList<String>();
        for (String[] job : jobs) {
            for (int i = 1; i < job.length; i++) {
                if (!requested.contains(job[i])) {
                    missing.add(job[0] + ": " + job[i]);
                }
            }
        }
        assertEquals("permissions the jobs need and the app does not request", new ArrayList<String>(), missing);
        // the backend's plain http:// addresses, which Android 9+ refuses unless the app allows them
        assertTrue((installed.applicationInfo.flags & ApplicationInfo.FLAG_USES_CLEARTEXT_TRAFFIC) != 0);
    }
}
