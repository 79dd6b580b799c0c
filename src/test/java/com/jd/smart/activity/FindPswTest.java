package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.SignInRoutes;
import com.jd.smart.utils.PreferenceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Find password from the login screen: an SMS code to the account's phone, a new password, then
 * the new password logs in; a wrong SMS code is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPswTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    static FindPswActivity openFromLogin() {
        LoginActivity login = LoginTest.openLogin();
        login.findViewById(R.id.find_psw).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(FindPswActivity.class.getName(), intent.getComponent().getClassName());
        FindPswActivity activity = Robolectric.buildActivity(FindPswActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String requestCode(FindPswActivity activity, final String phone) throws Exception {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        activity.findViewById(R.id.get_code).performClick();
        // The page's answer must be in before the next request (one request at a time).
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "验证码已发送".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        return SignInRoutes.current.lastSmsCode(phone);
    }

    @Test
    public void aNewPasswordSetWithTheSmsCodeLogsInTypedTheSameWayWithATrailingSpace() throws Exception {
        String phone = LoginTest.newAccount("forgotten1");
        final FindPswActivity activity = openFromLogin();
        String code = requestCode(activity, phone);
        ((EditText) activity.findViewById(R.id.et_code)).setText(code);
        ((EditText) activity.findViewById(R.id.et_new_psw)).setText("brandnew9 ");
        activity.findViewById(R.id.button_reset).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, PreferenceUtil.getValue(activity, "pref_user", "user_name", ""));

        final LoginActivity login = LoginTest.openLogin();
        LoginTest.type(login, phone, "brandnew9 ");
        login.findViewById(R.id.button_login).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("user" + phone, LoginTest.pin());
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndThePasswordStays() throws Exception {
        String phone = LoginTest.newAccount("keepthis1");
        final FindPswActivity activity = openFromLogin();
        String code = requestCode(activity, phone);
        ((EditText) activity.findViewById(R.id.et_code)).setText(code.equals("111111") ? "222222" : "111111");
        ((EditText) activity.findViewById(R.id.et_new_psw)).setText("brandnew9");
        activity.findViewById(R.id.button_reset).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "短信验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(activity.isFinishing());
        // The old password still logs in.
        final LoginActivity login = LoginTest.openLogin();
        LoginTest.type(login, phone, "keepthis1");
        login.findViewById(R.id.button_login).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertTrue(LoginTest.pin().endsWith(phone));
    }
}
