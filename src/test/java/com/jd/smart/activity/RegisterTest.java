package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.SignInRoutes;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.deviceSocket.DeviceService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import jd.wjlogin_sdk.common.WJLoginHelper;

/**
 * Register by phone with the SMS password, from the Me tab's register entry; a wrong SMS
 * password is refused; the registered phone then logs in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    static String newPhone() {
        long n = 15000000000L + (System.nanoTime() / 1000) % 999999999L;
        while (SignInRoutes.current.hasAccount(String.valueOf(n)))
            n++;
        return String.valueOf(n);
    }

    static NewRegisterActivity openRegister() {
        Intent intent = new Intent(JDApplication.getInstance(), NewRegisterActivity.class);
        intent.putExtra("activity_name", MainFragmentActivity.class.getName());
        NewRegisterActivity activity = Robolectric.buildActivity(NewRegisterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types the phone and asks for the SMS password; returns the code the service sent. */
    static String askSmsPassword(final NewRegisterActivity activity, final String phone) throws Exception {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.get_psd).performClick();
        // The page's answer (the countdown starts) must be in before the next request.
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.fragment.countDownTimer != null;
            }
        });
        return SignInRoutes.current.lastSmsCode(phone);
    }

    @Test
    public void registerWithTheSmsPasswordThenLogInWithIt() throws Exception {
        final String phone = newPhone();
        final NewRegisterActivity activity = openRegister();
        String code = askSmsPassword(activity, phone);
        ((EditText) activity.findViewById(R.id.et_psw)).setText(code);
        shadowOf(activity.getApplication()).clearStartedServices();
        activity.findViewById(R.id.button_register).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof PromptDialog;
            }
        });
        assertEquals("注册成功", ((PromptDialog) ShadowDialog.getLatestDialog()).title);
        // signed in as after a login: the device status service (status, firmware progress) is opened
        boolean opened = false;
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
            opened |= DeviceService.class.getName().equals(started.getComponent().getClassName())
                    && "open_service".equals(started.getAction());
        }
        assertTrue("the device status service was not opened", opened);
        assertEquals("jd_" + phone, PreferenceUtil.getValue(activity, "pref_user", "pin", ""));
        assertEquals(phone, PreferenceUtil.getValue(activity, "pref_user", "user_name", ""));
        assertTrue(JDApplication.getInstance().hasLoginInfo(activity));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Logged out, the phone logs in with the SMS password it registered with.
        new WJLoginHelper(activity, JDApplication.getClientInfo()).clearLocalUserInfo();
        PreferenceUtil.clearKeys("pref_user", "A2", "pin", activity);
        final LoginActivity login = LoginTest.openLogin();
        LoginTest.type(login, phone, code);
        login.findViewById(R.id.button_login).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("jd_" + phone, LoginTest.pin());
    }

    @Test
    public void aWrongSmsPasswordIsRefused() throws Exception {
        final String phone = newPhone();
        NewRegisterActivity activity = openRegister();
        String code = askSmsPassword(activity, phone);
        String wrong = code.equals("123456") ? "654321" : "123456";
        ((EditText) activity.findViewById(R.id.et_psw)).setText(wrong);
        activity.findViewById(R.id.button_register).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "短信密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(SignInRoutes.current.hasAccount(phone));
        assertEquals("", PreferenceUtil.getValue(activity, "pref_user", "pin", ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhoneRefusedOnceTrimmedLeavesTheCodeButtonUsable() throws Exception {
        NewRegisterActivity activity = openRegister();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("1501234567 ");
        activity.findViewById(R.id.get_psd).performClick();
        assertEquals("您输入的号码有误，请检查后重新输入。", ShadowToast.getTextOfLatestToast());
        // the corrected number gets its SMS password
        String phone = newPhone();
        assertNotNull(askSmsPassword(activity, phone));
        // its countdown's two lines both show inside the button
        final TextView button = (TextView) activity.findViewById(R.id.get_psd);
        LoginTest.waitFor(() -> button.getLineCount() == 2 && !button.isLayoutRequested());
        assertTrue(button.getLayout().getHeight() <= button.getHeight() - button.getTotalPaddingTop() - button.getTotalPaddingBottom());
    }

    @Test
    public void aShortPhoneOrPasswordIsRefusedOnTheScreen() throws Exception {
        NewRegisterActivity activity = openRegister();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("1380013");
        activity.findViewById(R.id.button_register).performClick();
        assertEquals("您输入的号码有误，请检查后重新输入。", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_phone)).setText(newPhone());
        ((EditText) activity.findViewById(R.id.et_psw)).setText("123");
        activity.findViewById(R.id.button_register).performClick();
        assertEquals("密码不能小于六位数", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.fragment);
    }

    @Test
    public void theTypedSmsPasswordIsMasked() {
        EditText psw = (EditText) openRegister().findViewById(R.id.et_psw);
        psw.setText("123456");
        assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void theForgottenPasswordLinkOpensFindPassword() {
        NewRegisterActivity activity = openRegister();
        activity.findViewById(R.id.find_psw).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(FindPswActivity.class.getName(), next.getComponent().getClassName());
    }
}
