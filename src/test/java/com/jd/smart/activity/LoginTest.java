package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.Reply;
import com.jd.smart.stub.SignInRoutes;
import com.jd.smart.stub.StartRoutes;
import com.jd.smart.utils.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Log in from the login screen: password login (and the sign-in service's checks), the risk
 * check web page, quick login with the kept session.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static int next = 0;

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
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

    /** A new account on the sign-in service that trusts this device; returns its phone. */
    static String newAccount(String password) {
        String phone = "1390000" + String.format("%04d", (int) (System.nanoTime() % 10000 + next++) % 10000);
        while (SignInRoutes.current.hasAccount(phone)) {
            phone = String.valueOf(Long.parseLong(phone) + 1);
        }
        SignInRoutes.current.addAccount("user" + phone, phone, password, com.jd.smart.utils.DeviceUtils.getUuid());
        return phone;
    }

    static LoginActivity openLogin() {
        Intent intent = new Intent(JDApplication.getInstance(), LoginActivity.class);
        intent.putExtra("activity_name", MainFragmentActivity.class.getName());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    static void type(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
    }

    static String pin() {
        return PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user", "pin", "");
    }

    @Test
    public void passwordLoginKeepsTheUserAndOpensTheMainScreen() throws Exception {
        String phone = newAccount("secret12");
        final LoginActivity activity = openLogin();
        type(activity, phone, "secret12");
        activity.findViewById(R.id.button_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("user" + phone, pin());
        assertFalse(PreferenceUtil.getValue(activity, "pref_user", "A2", "").isEmpty());
        assertEquals(phone, PreferenceUtil.getValue(activity, "pref_user", "user_name", ""));
        assertTrue(JDApplication.getInstance().hasLoginInfo(activity));
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && !MainFragmentActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the main screen opens", next);
    }

    @Test
    public void emptyUserNameOrPasswordIsRefusedWithTheScreensMessage() throws Exception {
        LoginActivity activity = openLogin();
        type(activity, "", "whatever");
        activity.findViewById(R.id.button_login).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(activity, "13900001111", "  ");
        activity.findViewById(R.id.button_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals("", pin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedAndThirdMissAsksForThePictureCode() throws Exception {
        final String phone = newAccount("right123");
        final LoginActivity activity = openLogin();
        for (int i = 1; i <= 3; i++) {
            type(activity, phone, "wrong" + i);
            activity.findViewById(R.id.button_login).performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "账户名与密码不匹配，请重新输入".equals(ShadowToast.getTextOfLatestToast());
                }
            });
            ShadowToast.reset();
        }
        assertEquals("", pin());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.autoCodeLayout).getVisibility());
        // The right password with the code on the picture logs in.
        type(activity, phone, "right123");
        ((EditText) activity.findViewById(R.id.autoCode)).setText(SignInRoutes.current.pictureCode(phone));
        activity.findViewById(R.id.button_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("user" + phone, pin());
    }

    @Test
    public void loginFromANewDeviceGoesThroughTheRiskCheckPage() throws Exception {
        String phone = "1371234" + String.format("%04d", next++ % 10000);
        SignInRoutes.current.addAccount("risky" + phone, phone, "pass1234", "some-other-phone");
        final LoginActivity activity = openLogin();
        type(activity, phone, "pass1234");
        activity.findViewById(R.id.button_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.confirm).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginWebActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        assertTrue(url, url.startsWith("https://passport.example/risk/verify?appid=114&token="));

        // The page: the user confirms, the page goes on to the success url.
        LoginWebActivity page = Robolectric.buildActivity(LoginWebActivity.class, web).setup().get();
        String token = url.substring(url.indexOf("token=") + 6, url.indexOf("&returnurl"));
        HttpURLConnection conn = (HttpURLConnection) new URL("https://passport.example/risk/verify").openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(("token=" + token).getBytes("UTF-8"));
        out.close();
        assertEquals(200, conn.getResponseCode());
        new LoginWebViewClient(page).shouldOverrideUrlLoading(page.webView, "http://jdsmartloginsuccess/?safe_token=" + token);
        assertTrue(page.isFinishing());
        assertEquals(113, shadowOf(page).getResultCode());

        // Back on the login screen the token logs in.
        LoginFragment fragment = activity.loginFragment;
        fragment.onActivityResult(113, 113, shadowOf(page).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("risky" + phone, pin());
        assertTrue(JDApplication.getInstance().hasLoginInfo(activity));
    }

    @Test
    public void weChatLoginBindsTheAccountOnceThenLogsStraightIn() throws Exception {
        String phone = newAccount("wechat12");
        final LoginActivity activity = openLogin();
        activity.findViewById(R.id.weixin_login).performClick();
        // WeChat answers through the app's wxapi.WXEntryActivity, which tells the login page.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.jd.smart.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        Robolectric.buildActivity(com.jd.smart.wxapi.WXEntryActivity.class, answer).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().endsWith("WXLoginBindActivity");
            }
        });
        // The WeChat account is bound to no account yet: the bind page opens.
        Intent bind = shadowOf(activity).getNextStartedActivity();
        String url = bind.getStringExtra("url");
        String token = url.substring(url.indexOf("token=") + 6, url.indexOf("&succcb"));
        HttpURLConnection conn = (HttpURLConnection) new URL("https://passport.example/wx/bind").openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(("token=" + token + "&account=" + phone + "&password=wechat12").getBytes("UTF-8"));
        out.close();
        assertEquals(200, conn.getResponseCode());
        com.jd.smart.wxapi.WXLoginBindActivity page =
                Robolectric.buildActivity(com.jd.smart.wxapi.WXLoginBindActivity.class, bind).setup().get();
        assertTrue(page.handleUrl("http://jdsmartloginsuccess/?safe_token=" + token));
        assertEquals(112, shadowOf(page).getResultCode());
        activity.loginFragment.onActivityResult(112, 112, shadowOf(page).getResultIntent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("user" + phone, pin());

        // Next time WeChat alone logs in.
        PreferenceUtil.clearKeys("pref_user", "A2", "pin", activity);
        final LoginActivity again = openLogin();
        Thread.sleep(1100); // taps on the WeChat button less than a second apart are dropped
        again.findViewById(R.id.weixin_login).performClick();
        Robolectric.buildActivity(com.jd.smart.wxapi.WXEntryActivity.class, shadowOf(again).getNextStartedActivity()).setup();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return again.isFinishing();
            }
        });
        assertEquals("user" + phone, pin());
        assertTrue(JDApplication.getInstance().hasLoginInfo(again));
    }

    @Test
    public void aSessionEndedOnTheBackendOpensTheLoginPageWithTheUsersName() throws Exception {
        DeviceTestSupport.signIn();
        BackendServer server = BackendServer.start();
        // the Me tab's help page asks for its items and the backend says the session ended
        server.on("/c/service/getConfigItems", request -> Reply.error("-4", "会话过期"));
        try {
            Robolectric.buildActivity(OnlineServiceActivity.class).setup();
            final Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(JDApplication.getInstance()).getNextStartedActivity()) != null
                    && LoginActivity.class.getName().equals(next[0].getComponent().getClassName()));
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
            assertEquals("13900000000", ((EditText) login.findViewById(R.id.username)).getText().toString());
        } finally {
            new StartRoutes().register(server);
        }
    }

    @Test
    public void quickLoginUsesTheKeptSessionWhenTheAppForgotIt() throws Exception {
        String phone = newAccount("quick123");
        final LoginActivity first = openLogin();
        type(first, phone, "quick123");
        first.findViewById(R.id.button_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return first.isFinishing();
            }
        });
        // The backend said the session expired: the app forgets A2 and pin, the sign-in helper
        // still holds its session, so login needs no password.
        PreferenceUtil.clearKeys("pref_user", "A2", "pin", first);
        final LoginActivity second = openLogin();
        ((EditText) second.findViewById(R.id.password)).setText("x");
        second.findViewById(R.id.button_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return second.isFinishing();
            }
        });
        assertEquals("user" + phone, pin());
    }
}
