package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.SignInRoutes;
import com.jd.smart.update.UpdateApkService;
import com.jd.smart.utils.PreferenceUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Settings: log out, clear the cache, check for an update, set the gesture lock.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start();
    }

    static SystemSettingActivity openSettings() {
        SystemSettingActivity activity = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The user logs out in the settings, confirmed; the settings page, once it has finished. */
    static SystemSettingActivity logOut() throws Exception {
        final SystemSettingActivity settings = openSettings();
        settings.findViewById(R.id.button_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        return settings;
    }

    @Test
    public void logOutForgetsTheUserAndOpensLogin() throws Exception {
        String phone = LoginTest.newAccount("leaving1");
        final LoginActivity login = LoginTest.openLogin();
        LoginTest.type(login, phone, "leaving1");
        login.findViewById(R.id.button_login).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        final SystemSettingActivity activity = openSettings();
        activity.findViewById(R.id.button_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertFalse(JDApplication.getInstance().hasLoginInfo(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue("login opens", next != null);
        assertTrue(server.store().object("session").optInt("logouts") > 0);
    }

    @Test
    public void loggingOutClosesThePagesAboveTheSettings() throws Exception {
        final SystemSettingActivity settings = openSettings();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        settings.findViewById(R.id.button_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        assertTrue("the page above is closed", about.isFinishing());
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        File cached = new File(JDApplication.getInstance().getCacheDir(), "page.html");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[4096]);
        out.close();
        SystemSettingActivity activity = openSettings();
        assertEquals("4.0KB", activity.cacheSizeView.getText().toString());
        activity.findViewById(R.id.rl_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("暂无缓存", activity.cacheSizeView.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void aNewerVersionOnTheServerIsOffered() throws Exception {
        JSONObject version = server.store().object("app_version");
        synchronized (server.store()) {
            version.put("versionCode", "99999");
            version.put("upgrade", "301");
            version.put("url", "https://update.example/smart_device.apk");
            version.put("changes", "修复问题");
        }
        try {
            final SystemSettingActivity activity = openSettings();
            LoginTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "有版本更新".equals(activity.versionStatusView.getText().toString());
                }
            });
            activity.findViewById(R.id.rl_version_check).performClick();
            PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
            assertEquals("发现新版本", dialog.title);
            assertEquals("修复问题", dialog.message);
            // the user takes it: the download of the server's package starts
            dialog.findViewById(R.id.confirm).performClick();
            Intent download = shadowOf(activity).getNextStartedService();
            while (download != null && !UpdateApkService.class.getName().equals(download.getComponent().getClassName())) {
                download = shadowOf(activity).getNextStartedService();
            }
            assertEquals("https://update.example/smart_device.apk", download == null ? null : download.getStringExtra("url"));
        } finally {
            server.store().put("app_version", new JSONObject());
        }
    }

    @Test
    public void theGestureLockRowOpensTheSetScreen() {
        PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "user_name", "13900000000");
        PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "A2", "a2");
        PreferenceUtil.putValue(JDApplication.getInstance(), "pref_user", "pin", "pin");
        SystemSettingActivity activity = openSettings();
        assertEquals("未开启", ((TextView) activity.findViewById(R.id.tv_gesture_state)).getText().toString());
        activity.findViewById(R.id.rl_gesture_lock).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GesturesPwdResetActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("create", intent.getStringExtra("key"));
    }

    @Test
    public void signingInFromTheGestureLockRowGoesBackToTheSettingsPage() throws Exception {
        // signed out: the gesture lock row asks for the login first
        ActivityController<SystemSettingActivity> settings = Robolectric.buildActivity(SystemSettingActivity.class).setup();
        settings.get().findViewById(R.id.rl_gesture_lock).performClick();
        Intent login = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        settings.pause().stop();
        String phone = LoginTest.newAccount("gesture1");
        final LoginActivity loginPage = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        LoginTest.type(loginPage, phone, "gesture1");
        loginPage.findViewById(R.id.button_login).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loginPage.isFinishing();
            }
        });
        Intent back = shadowOf(loginPage).getNextStartedActivity();
        while (back != null && !SystemSettingActivity.class.getName().equals(back.getComponent().getClassName())) {
            back = shadowOf(loginPage).getNextStartedActivity();
        }
        assertTrue("the login goes back to the settings", back != null);
        // the host's part: a page of launch mode singleTask that is open gets the intent itself
        ActivityInfo page = loginPage.getPackageManager().resolveActivity(back, 0).activityInfo;
        assertEquals("the settings page that asked is the one shown again, not a second one",
                ActivityInfo.LAUNCH_SINGLE_TASK, page.launchMode);
        settings.newIntent(back).restart().start().resume();
        assertEquals(View.VISIBLE, settings.get().findViewById(R.id.button_logout).getVisibility());
    }

    @Test
    public void signingInAgainAfterLoggingOutBindsThePushIdAgain() throws Exception {
        String phone = "1370028" + String.format("%04d", (int) (System.nanoTime() % 10000));
        while (SignInRoutes.current.hasAccount(phone)) {
            phone = String.valueOf(Long.parseLong(phone) + 1);
        }
        SignInRoutes.current.addAccount("流账" + phone, phone, "lzagain1", com.jd.smart.utils.DeviceUtils.getUuid());
        Robolectric.buildActivity(MainFragmentActivity.class).setup();
        final LoginActivity login = LoginTest.openLogin();
        LoginTest.type(login, phone, "lzagain1");
        login.findViewById(R.id.button_login).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        final SystemSettingActivity settings = logOut();
        final String regId = JPushInterface.getRegistrationID(settings);
        assertFalse(regId.isEmpty());
        server.store().put("push_regid", new JSONObject());

        final LoginActivity again = LoginTest.openLogin();
        LoginTest.type(again, phone, "lzagain1");
        again.findViewById(R.id.button_login).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.isFinishing() && regId.equals(server.store().object("push_regid").optString("android"));
            }
        });
    }

    @Test
    public void theNextUserSigningOutUnbindsThePushIdToo() throws Exception {
        // the push client gave its id once, when the app first started
        final String regId = JPushInterface.getRegistrationID(JDApplication.getInstance());
        JDApplication.getInstance().sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID)
                .setPackage(JDApplication.getInstance().getPackageName())
                .putExtra(JPushInterface.EXTRA_REGISTRATION_ID, regId));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Robolectric.buildActivity(MainFragmentActivity.class).setup();
        String[] users = {"流账丙3500", "流账丁3501"};
        for (String user : users) {
            String phone = "1370035" + String.format("%04d", (int) (System.nanoTime() % 10000));
            while (SignInRoutes.current.hasAccount(phone)) {
                phone = String.valueOf(Long.parseLong(phone) + 1);
            }
            SignInRoutes.current.addAccount(user, phone, "lzpush35", com.jd.smart.utils.DeviceUtils.getUuid());
            final LoginActivity login = LoginTest.openLogin();
            LoginTest.type(login, phone, "lzpush35");
            login.findViewById(R.id.button_login).performClick();
            LoginTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return login.isFinishing();
                }
            });
            server.store().object("session").put("unbound_regid", "");
            final SystemSettingActivity settings = openSettings();
            settings.findViewById(R.id.button_logout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            LoginTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return settings.isFinishing() && regId.equals(server.store().object("session").optString("unbound_regid"));
                }
            });
        }
    }
}
