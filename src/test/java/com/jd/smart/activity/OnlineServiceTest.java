package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.ShadowActivity;
import com.jd.mobiledd.sdk.core.NotificationService;
import com.jd.mobiledd.sdk.core.task.AuthManager;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.SignInRoutes;
import com.jd.smart.stub.assist.AssistanceServer;
import com.jd.smart.stub.chat.ChatServer;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.GesturePwdStore;
import com.zalnolio.cloudcc.activity.DialogActivity;
import com.zalnolio.cloudcc.activity.DialogManager;
import com.zalnolio.smartsdk.FloatView;
import com.zalnolio.smartsdk.SmartSdkManager;
import com.zalnolio.smartsdk.camera.CameraParamHelper;
import com.zalnolio.smartsdk.camera.CameraPreviewManager;
import com.zalnolio.smartsdk.capture.VideoSessionManager;
import com.zalnolio.smartsdk.connect.ServerConnector;

import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Contact customer service from the main screen's Me tab: the page shows the entries the backend's
 * config allows with the service hours, and the online entry opens the chat through the chat
 * SDK's entry; the video entry asks the remote-assistance broker within the service hours only.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineServiceTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    private static Intent started(Class<?> cls) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void contactServiceOpensTheChat() throws Exception {
        DeviceTestSupport.signIn();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started by itself
        }
        // the Me tab, its help entry
        main.tabBar.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("me", main.tabHost.getCurrentTabTag());
        main.getSupportFragmentManager().findFragmentByTag("me").getView().findViewById(R.id.layout_help).performClick();
        Intent contact = started(OnlineServiceActivity.class);
        assertNotNull("the contact page opens", contact);

        final OnlineServiceActivity page = Robolectric.buildActivity(OnlineServiceActivity.class, contact).setup().get();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return page.serviceTimePrompt.getText().length() > 0;
            }
        });
        assertTrue(page.serviceTimePrompt.getText().toString().startsWith("09:00-24:00"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_online).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_video_service).getVisibility());

        page.findViewById(R.id.layout_online).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals("android.intent.action.im.weilian", chat.getAction());
        JSONObject transfer = new JSONObject(chat.getStringExtra("action"));
        assertEquals("user13900000000", transfer.getString("pin"));
        assertEquals("jdwl_app_bzyzc", transfer.getJSONObject("unifiedEntry").getString("entry"));

        // the chat SDK's entry takes the intent and opens the chat
        ResolveInfo entry = page.getPackageManager().resolveActivity(chat, 0);
        assertNotNull("the chat SDK takes the intent", entry);
        assertEquals(ShadowActivity.class.getName(), entry.activityInfo.name);
        Robolectric.buildActivity(ShadowActivity.class, chat).setup();
        assertNotNull("the chat opens", started(ActivityChatting.class));
    }

    @Test
    public void theHelpEntryOpensTheHelpPage() {
        OnlineServiceActivity contact = Robolectric.buildActivity(OnlineServiceActivity.class).setup().get();
        contact.findViewById(R.id.layout_help).performClick();
        Intent help = started(HelpActivity.class);
        assertNotNull("the help page opens", help);
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals("https://storage.example/testsmartcloud/wl4.0_help_20160825_index.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void signingInFromTheOnlineEntryGoesBackToTheContactPageAndOpensTheChat() throws Exception {
        // signed out: the online entry asks for the login first
        ActivityController<OnlineServiceActivity> contact = Robolectric.buildActivity(OnlineServiceActivity.class).setup();
        contact.get().findViewById(R.id.layout_online).performClick();
        Intent login = started(LoginActivity.class);
        assertNotNull("the login page opens", login);
        contact.pause().stop();
        String phone = LoginTest.newAccount("secret12");
        final LoginActivity loginPage = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        LoginTest.type(loginPage, phone, "secret12");
        loginPage.findViewById(R.id.button_login).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return loginPage.isFinishing();
            }
        });
        Intent back = started(OnlineServiceActivity.class);
        assertNotNull("the login goes back to the contact page", back);

        // the host's part: a page of launch mode singleTask that is open gets the intent itself
        ActivityInfo page = loginPage.getPackageManager().resolveActivity(back, 0).activityInfo;
        assertEquals("the contact page that asked is the one shown again", ActivityInfo.LAUNCH_SINGLE_TASK, page.launchMode);
        contact.newIntent(back).restart().start().resume();
        Intent chat = shadowOf(contact.get()).getNextStartedActivity();
        assertNotNull("the chat chosen before the login opens", chat);
        assertEquals("android.intent.action.im.weilian", chat.getAction());
        assertEquals("user" + phone, new JSONObject(chat.getStringExtra("action")).getString("pin"));
    }

    /** The backend's service hours before a test changed them. */
    private static String hoursBefore;

    @After
    public void restoreHours() throws Exception {
        if (hoursBefore != null) {
            BackendServer server = BackendServer.start();
            synchronized (server.store()) {
                server.store().object("config").getJSONObject("help").put("cs_desc", hoursBefore);
            }
            hoursBefore = null;
        }
    }

    /** The contact page once the backend's config (with the service hours given) has shown. */
    private static OnlineServiceActivity contactPage(String hours) throws Exception {
        DeviceTestSupport.signIn();
        BackendServer server = BackendServer.start();
        for (int visit = 0; visit < 2; visit++) {
            final OnlineServiceActivity page = Robolectric.buildActivity(OnlineServiceActivity.class).setup().get();
            LoginTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return page.serviceTimePrompt.getText().length() > 0;
                }
            });
            if (page.serviceTimePrompt.getText().toString().startsWith(hours)) {
                return page;
            }
            // the config is there now: the backend's hours change, the user comes back
            synchronized (server.store()) {
                JSONObject help = server.store().object("config").getJSONObject("help");
                if (hoursBefore == null) {
                    hoursBefore = help.getString("cs_desc");
                }
                help.put("cs_desc", hours);
            }
        }
        throw new AssertionError("the service hours did not show");
    }

    private static int assistanceRequests() {
        BackendServer server = BackendServer.start();
        synchronized (server.store()) {
            return server.store().list("assistance").length();
        }
    }

    /** The remote-assistance float view the session shows over the app, null when none. */
    private static View floatView() {
        WindowManager manager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews()) {
            if (view instanceof FloatView) {
                return view;
            }
        }
        return null;
    }

    private static View floatButton(View floatView, String id) {
        return floatView.findViewById(floatView.getResources().getIdentifier(id, "id", floatView.getContext().getPackageName()));
    }

    @Test
    public void theFloatViewDraggedByItsButtonKeepsItsPlaceUnderTheFinger() {
        FloatView view = new FloatView(RuntimeEnvironment.getApplication());
        WindowManager manager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        manager.addView(view, view.getWindowManagerLayoutParams());
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        int[] button = new int[2];
        view.getLocationOnScreen(at);
        floatButton(view, "cc_floatBtn").getLocationOnScreen(button);
        float x = button[0] - at[0] + 5;
        float y = button[1] - at[1] + 5;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 200, y, 0));
        manager.removeView(view);
        assertEquals("the view moves with the finger", 200, view.getWindowManagerLayoutParams().x);
    }

    /** The host's part: the dialog page the session asked for, opened; its dialog. */
    private static Dialog openDialog(final int type) throws Exception {
        final Intent[] dialog = {null};
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = started(DialogActivity.class);
                if (next != null && next.getIntExtra("type", 0) == type) {
                    dialog[0] = next;
                }
                return dialog[0] != null;
            }
        });
        Robolectric.buildActivity(DialogActivity.class, dialog[0]).setup();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void videoServiceRunsASessionWithTheProviderAndSendsTheRating() throws Exception {
        OnlineServiceActivity page = contactPage("00:00-24:00");
        int before = assistanceRequests();
        int rated = AssistanceServer.start().ratings().size();
        while (shadowOf(page).getNextStartedActivity() != null) {
            // what was started before
        }
        ShadowToast.reset();
        page.findViewById(R.id.layout_video_service).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return assistanceRequests() > before;
            }
        });
        synchronized (BackendServer.start().store()) {
            assertTrue("the user's id was asked for", BackendServer.start().store().object("uids").has("user13900000000"));
        }

        // the broker names the server, a provider takes the session: its float view shows
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return floatView() != null;
            }
        });
        View session = floatView();
        TextView provider = (TextView) floatButton(session, "cc_providerId");
        assertTrue(provider.getText().toString(), provider.getText().toString().matches("客服agent\\d+为您服务"));
        assertTrue("logged in", ShadowToast.showedToast("已经登录"));
        assertTrue("the session runs", JDApplication.isRunning);

        // the provider asks to share the screen: the user agrees
        openDialog(DialogManager.ShareScreen).findViewById(page.getResources().getIdentifier("cc_negativeButton", "id", page.getPackageName())).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("屏幕共享成功");
            }
        });
        Field address = VideoSessionManager.class.getDeclaredField("serverIp");
        address.setAccessible(true);
        assertEquals("the video goes to the provider's server", "127.0.0.1", address.get(VideoSessionManager.getInstance()));

        // the provider asks for the camera while the share runs: 打开 keeps it on
        openDialog(DialogManager.OpenCamera).findViewById(page.getResources().getIdentifier("cc_negativeButton", "id", page.getPackageName())).performClick();
        final String providerId = ServerConnector.getInstance().getWorkNumber();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return assistSession(providerId).has("camera");
            }
        });
        assertEquals("the provider is told the camera is on", 1, assistSession(providerId).getInt("camera"));
        assertTrue(CameraPreviewManager.getInstance().isPreviewing());
        assertEquals("the phone's report has the screen's width", page.getResources().getDisplayMetrics().widthPixels,
                assistSession(providerId).getJSONObject("device").getInt("screen_width"));

        // voice off and on again
        floatButton(session, "cc_voiceBtn").performClick();
        assertEquals("已关闭麦克风", ShadowToast.getTextOfLatestToast());
        floatButton(session, "cc_voiceBtn").performClick();
        assertEquals("已打开麦克风", ShadowToast.getTextOfLatestToast());

        // the user ends it; the provider asks for a rating, which is sent
        floatButton(session, "cc_floatBtn").performClick();
        Dialog exit = openDialog(DialogManager.Exit);
        exit.findViewById(page.getResources().getIdentifier("cc_negativeButton", "id", page.getPackageName())).performClick();
        AlertDialog rating = (AlertDialog) openDialog(DialogManager.RatingStar);
        ((RatingBar) rating.findViewById(page.getResources().getIdentifier("cc_ratingBar", "id", page.getPackageName()))).setRating(4);
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AssistanceServer.start().ratings().size() > rated;
            }
        });
        JSONObject sent = AssistanceServer.start().ratings().get(rated);
        assertEquals(4, sent.getInt("score"));
        assertEquals("the provider had the user's data", "示例科技", sent.getJSONObject("user_data").getString("company"));
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return floatView() == null;
            }
        });
        assertEquals("停止连接！", ShadowToast.getTextOfLatestToast());
        assertFalse(JDApplication.isRunning);
        com.zalnolio.smartsdk.RemoteAssistanceManager.getInstance().stop();
    }

    /** The stand-in's session with this provider, null until there is one. */
    private static JSONObject assistSession(String provider) {
        for (JSONObject session : AssistanceServer.start().sessions()) {
            if (provider.equals(session.optString("provider"))) {
                return session;
            }
        }
        return null;
    }

    @Test
    public void theUserRefusesTheShareAndKeepsTheCameraClosed() throws Exception {
        OnlineServiceActivity page = contactPage("00:00-24:00");
        int button = page.getResources().getIdentifier("cc_positiveButton", "id", page.getPackageName());
        ShadowToast.reset();
        page.findViewById(R.id.layout_video_service).performClick();
        openDialog(DialogManager.ShareScreen).findViewById(button).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("拒绝屏幕共享");
            }
        });
        assertFalse("no share starts", VideoSessionManager.getInstance().isStarted());
        final String provider = ServerConnector.getInstance().getWorkNumber();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "refused".equals(assistSession(provider).optString("screen"));
            }
        });

        // the provider asks for the camera instead: 不打开
        Dialog camera = openDialog(DialogManager.OpenCamera);
        assertEquals("不打开", ((TextView) camera.findViewById(button)).getText().toString());
        camera.findViewById(button).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return assistSession(provider).has("camera");
            }
        });
        int told = assistSession(provider).getInt("camera");
        assertTrue("the provider is told it is not opened: " + told, told != 1 && told != 2);
        assertFalse("the camera stays closed", CameraPreviewManager.getInstance().isPreviewing());
        com.zalnolio.smartsdk.RemoteAssistanceManager.getInstance().stop();
    }

    @Test
    public void theCameraPreviewTakesTheSmallestSizeLargeEnoughForTheScreen() {
        // a camera that lists its preview sizes in no order; the screen is 720x1280
        Camera camera = Camera.open(0);
        List<Camera.Size> sizes = new ArrayList<Camera.Size>(Arrays.asList(camera.new Size(720, 480),
                camera.new Size(1280, 960), camera.new Size(1088, 1088), camera.new Size(1280, 768)));
        camera.release();
        Camera.Size size = CameraParamHelper.getInstance().getOptimalPreviewSize(sizes, 720, 1280);
        assertEquals("1280x768", size.width + "x" + size.height);
    }

    @Test
    public void anUnreachableBrokerIsToldAndTheRequestStops() throws Exception {
        OnlineServiceActivity page = contactPage("00:00-24:00");
        AssistanceServer.stop();
        try {
            ShadowToast.reset();
            page.findViewById(R.id.layout_video_service).performClick();
            LoginTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.showedToast("网络错误，断开服务");
                }
            });
            assertFalse(JDApplication.isRunning);
            assertNull("no session shows", floatView());
            // the request has stopped: a new one goes out
            int before = assistanceRequests();
            page.findViewById(R.id.layout_video_service).performClick();
            LoginTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return assistanceRequests() > before;
                }
            });
        } finally {
            AssistanceServer.start();
            com.zalnolio.smartsdk.RemoteAssistanceManager.getInstance().stop();
        }
    }

    @Test
    public void aVideoServiceStartedAfterUnlockingIsNotPausedFiveMinutesLater() throws Exception {
        DeviceTestSupport.signIn();
        GesturePwdStore.savePattern(JDApplication.getInstance(), "13900000000", GesturePwdStore.parsePattern("0125"));
        PreferenceUtil.putValue(JDApplication.getInstance(), "13900000000", "lock_state", 2);
        JDApplication.firstLaunch = false;
        // the app goes to the background and comes back; the unlock screen covers the page
        ActivityController<SystemSettingActivity> page = Robolectric.buildActivity(SystemSettingActivity.class).setup();
        page.pause().stop();
        page.restart();
        Intent unlock = started(GesturesPwdUnlockActivity.class);
        page.resume().pause().stop();
        GesturesPwdUnlockActivity lock = Robolectric.buildActivity(GesturesPwdUnlockActivity.class, unlock).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GestureLockTest.draw(lock.lockPatternView, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        page.restart();

        // soon after, the user starts the video service
        OnlineServiceActivity contact = contactPage("00:00-24:00");
        contact.findViewById(R.id.layout_video_service).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return JDApplication.isRunning;
            }
        });
        // pausing the service drops the work it has queued
        final boolean[] ran = {false};
        Field handler = SmartSdkManager.class.getDeclaredField("handler5");
        handler.setAccessible(true);
        ((Handler) handler.get(SmartSdkManager.getInstance())).postDelayed(new Runnable() {
            public void run() {
                ran[0] = true;
            }
        }, 6 * 60 * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertTrue("the video service was paused while the user was in the app", ran[0]);
        com.zalnolio.smartsdk.RemoteAssistanceManager.getInstance().stop();
    }

    @Test
    public void theServiceHoursShownAreTheBackendsOnly() throws Exception {
        String prompt = contactPage("10:00-22:00").serviceTimePrompt.getText().toString();
        assertFalse(prompt, prompt.replace("10:00-22:00", "").matches(".*\\d+:\\d+.*"));
    }

    @Test
    public void videoServiceOutsideTheHoursIsRefused() throws Exception {
        // a service window that does not hold the present hour
        String hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12 ? "00:00-01:00" : "22:00-23:00";
        OnlineServiceActivity page = contactPage(hours);
        int before = assistanceRequests();
        page.findViewById(R.id.layout_video_service).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.service_time_prompt_toast, hours), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertEquals("nothing reached the broker", before, assistanceRequests());
    }

    @Test
    public void videoServiceInTheBackendsHoursIsTakenWhereverThePhoneIs() throws Exception {
        // hours around the backend's present hour; then the phone is in a zone twelve hours away
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        OnlineServiceActivity page = contactPage(String.format("%02d:00-%02d:59", Math.max(0, hour - 1), Math.min(23, hour + 1)));
        int before = assistanceRequests();
        TimeZone zone = TimeZone.getDefault();
        int away = zone.getOffset(System.currentTimeMillis()) + 12 * 3600 * 1000;
        TimeZone.setDefault(new SimpleTimeZone(away > 12 * 3600 * 1000 ? away - 24 * 3600 * 1000 : away, "away"));
        try {
            ShadowToast.reset();
            page.findViewById(R.id.layout_video_service).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowToast.getTextOfLatestToast());
        } finally {
            TimeZone.setDefault(zone);
        }
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return assistanceRequests() > before;
            }
        });
        com.zalnolio.smartsdk.RemoteAssistanceManager.getInstance().stop();
    }

    private ServiceController<NotificationService> chatService;

    /** The host's part: runs the chat SDK's service with the intents it is started and stopped with. */
    private void runChatService() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (NotificationService.class.getName().equals(next.getComponent().getClassName())) {
                chatService = chatService != null ? chatService : Robolectric.buildService(NotificationService.class, next).create();
                chatService.withIntent(next).startCommand(0, 1);
            }
        }
        if (chatService != null && shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) {
            chatService.destroy();
            chatService = null;
        }
    }

    @Test
    public void aLogoutEndsTheChatSoTheUsersNextAnswerShowsNoNotification() throws Exception {
        DeviceTestSupport.signIn();
        // a new start of the app: the chat SDK's process-wide state is set up afresh
        for (String[] f : new String[][]{{"JdImSdkWrapper", "appContext"}, {"utils.PreferenceStore", "instance"},
                {"UserSession", "instance"}, {"db.DBHelper", "inst"}, {"db.dao.ChatMessageDao", "inst"},
                {"db.dao.LastMessageDao", "inst"}, {"db.dao.UserDao", "inst"}, {"ui.MessageSettings", "instance"}}) {
            Field field = Class.forName("com.jd.mobiledd.sdk." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        AuthManager.resetAuthStatus();
        JdImSdkWrapper.init(RuntimeEnvironment.getApplication());
        String phone = "1397150" + String.format("%04d", (int) (System.nanoTime() % 10000));
        while (SignInRoutes.current.hasAccount(phone)) {
            phone = String.valueOf(Long.parseLong(phone) + 1);
        }
        SignInRoutes.current.addAccount("asd" + phone, phone, "asdchat1", com.jd.smart.utils.DeviceUtils.getUuid());
        final LoginActivity login = LoginTest.openLogin();
        LoginTest.type(login, phone, "asdchat1");
        login.findViewById(R.id.button_login).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });

        // the user opens the chat with customer service, leaves it and logs out in the settings
        OnlineServiceActivity page = Robolectric.buildActivity(OnlineServiceActivity.class).setup().get();
        page.findViewById(R.id.layout_online).performClick();
        Robolectric.buildActivity(ShadowActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        ActivityController<ActivityChatting> chat = Robolectric.buildActivity(ActivityChatting.class, started(ActivityChatting.class)).setup();
        for (int i = 0; i < 200 && AuthManager.getAuthStatus() != 113; i++) {
            runChatService();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("the chat is connected", 113, AuthManager.getAuthStatus());
        chat.pause().stop().destroy();
        SettingsTest.logOut();
        runChatService();

        // customer service answers the user who left: the phone, logged out, is not told of it
        try {
            ChatServer.start().say("asd" + phone, "1", "asd您的工单已处理");
        } catch (IOException offline) {
            // the user's chat connection is closed
        }
        NotificationManager manager = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 60 && shadowOf(manager).getNotification(1028) == null; i++) {
            runChatService();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNull("no notification of the chat of the user who logged out", shadowOf(manager).getNotification(1028));
    }
}
