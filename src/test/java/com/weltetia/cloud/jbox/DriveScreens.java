package com.weltetia.cloud.jbox;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.LoadingActivity;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.SystemSettingActivity;
import com.jd.smart.stub.SignInRoutes;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.fragment.TabJBoxFragment;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the drive tests share: the main screen opened on its jbox tab, the names a file list
 * shows, and the transmission service run for the intents the app starts.
 */
public final class DriveScreens {

    private static ServiceController<HttpTransmissionService> service;
    private static Application serviceApp;

    private DriveScreens() {
    }

    /** The phone as a drive user has it: storage mounted and on Wi-Fi (or on mobile data). */
    public static void phoneOnline(boolean wifi) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
        // As on Android, the default HTTPS host name check (the JDK's refuses every host) passes a
        // host the server's certificate names (SocketUploadExcutor's TLS socket asks it).
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
            try {
                for (List<?> name : ((X509Certificate) session.getPeerCertificates()[0]).getSubjectAlternativeNames()) {
                    if (host.equalsIgnoreCase(String.valueOf(name.get(1)))) {
                        return true;
                    }
                }
            } catch (Exception e) {
                // no certificate or no names: not verified
            }
            return false;
        });
    }

    /**
     * The main screen as the app opens it (the splash, a JDBaseActivity the drive's pages take as
     * the current page, opens it after its delay), with the transfer service it starts run, and
     * its jbox tab opened by a tap on the bottom bar.
     */
    public static MainFragmentActivity openMain() {
        MainFragmentActivity main = startMain().get();
        showTab(main, R.string.main_tab_jbox);
        return main;
    }

    /** The main screen as the app opens it through the splash, with the transfer service it starts run. */
    public static ActivityController<MainFragmentActivity> startMain() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.putValue(app, null, "isFrist", false);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class,
                shadowOf(loading).getNextStartedActivity()).setup();
        runStartedServices();
        return main;
    }

    /** The main screen's tab of this name, opened by a tap on the bottom bar. */
    public static void showTab(MainFragmentActivity main, int name) {
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (main.getString(name).equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static TabJBoxFragment jboxTab(MainFragmentActivity main) {
        return (TabJBoxFragment) main.getSupportFragmentManager().findFragmentByTag("jbox");
    }

    /** The file names the list shows once at least expected of them arrived (bounded wait). */
    public static List<String> shownNames(ListView list, int expected) throws InterruptedException {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = list.getAdapter();
            names.clear();
            for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
                Object item = adapter.getItem(p);
                if (item instanceof JDFile) {
                    names.add(((JDFile) item).getFileName());
                }
            }
            if (names.size() >= expected) {
                break;
            }
            Thread.sleep(100);
        }
        return names;
    }

    /** Hands the transfer service intents the app started (Robolectric only records them) to one service. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (serviceApp != app) {
            if (service != null) {
                // a test is a new start of the app: the last start's transfer threads end (on a phone
                // its process is gone), so they take none of this start's transfers
                service.get().pauseTaskOnExit();
            }
            service = null;
            serviceApp = app;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!HttpTransmissionService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(HttpTransmissionService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
            if (shadowOf(service.get()).isStoppedBySelf()) {
                // as Android does, a service that stopped itself is destroyed; the next intent starts a new one
                service.destroy();
                service = null;
            }
        }
    }

    /** Runs the main looper and the started services until done holds (at most 15 s). */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (done.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Lets the transfers a test started finish and their screen updates run, so that nothing of
     * them reaches the next test's main looper.
     */
    public static void settle() throws Exception {
        for (int i = 0; i < 100 && (HttpTransmissionService.hasProgressTask() || HttpTransmissionService.hasTransingTask()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap near the top of the list's shown row child, as the list takes it. */
    public static void tapShownRow(ListView list, int child) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(child);
        float x = row.getWidth() / 2f, y = row.getTop() + 2;
        long down = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The size a row shows once bound to the file at full (which shows one), then reused for the one at empty. */
    public static String sizeShownAfterReuse(ListView list, int full, int empty) {
        View row = list.getAdapter().getView(full, null, list);
        TextView size = (TextView) row.findViewById(R.id.file_list_item_size);
        if (size.getText().length() == 0) {
            throw new AssertionError("the first file shows no size");
        }
        list.getAdapter().getView(empty, row, list);
        return size.getText().toString();
    }

    /** The user logs out in the settings, and another user (added to the sign-in service) signs in. */
    public static void logOutAndLogInAs(String phone, String password) throws Exception {
        final SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.button_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(waitFor(() -> settings.isFinishing()));
        logIn(phone, password);
    }

    /** A user (added to the sign-in service) signs in on the login page. */
    public static void logIn(String phone, String password) throws Exception {
        SignInRoutes.current.addAccount("user" + phone, phone, password, com.jd.smart.utils.DeviceUtils.getUuid());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                LoginActivity.class).putExtra("activity_name", MainFragmentActivity.class.getName())).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        assertTrue(waitFor(() -> login.isFinishing()));
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the pages the sign-in opened
        }
    }
}
