package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.SignInRoutes;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import jd.wjlogin_sdk.common.WJLoginHelper;

/**
 * A logged-in user scans the login QR code another screen shows and confirms that login.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void scanningAndConfirmingLogsTheOtherScreenIn() throws Exception {
        // Logged in on the phone.
        String phone = LoginTest.newAccount("scanner1");
        final LoginActivity login = LoginTest.openLogin();
        LoginTest.type(login, phone, "scanner1");
        login.findViewById(R.id.button_login).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });

        // The other screen shows a QR code; the scan handler (QrCodeScanHandler) takes its key
        // with the sign-in helper and opens the confirm page with it.
        String url = SignInRoutes.current.newQrLoginUrl();
        final String key = url.substring(url.indexOf("k=") + 2);
        assertEquals(key, new WJLoginHelper(login, JDApplication.getClientInfo()).getQRCodeKeyFromUrl(url));
        assertEquals(null, new WJLoginHelper(login, JDApplication.getClientInfo()).getQRCodeKeyFromUrl("https://shop.example/item?k=1"));
        Intent intent = new Intent(login, ScanLoginActivity.class).putExtra("qrCodeKey", key);

        final ScanLoginActivity activity = Robolectric.buildActivity(ScanLoginActivity.class, intent).setup().get();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.loginConfirmable;
            }
        });
        assertEquals(1, SignInRoutes.current.qrState(key));
        assertTrue(activity.usernameView.getText().toString().contains(phone));
        activity.findViewById(R.id.confirm_login).performClick();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SignInRoutes.current.qrState(key) == 2 && ShadowDialog.getLatestDialog() instanceof PromptDialog;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录成功", ((PromptDialog) ShadowDialog.getLatestDialog()).title);
        assertEquals("user" + phone, SignInRoutes.current.qrPin(key));
    }

    @Test
    public void withoutALoginTheScanIsRefused() throws Exception {
        String url = SignInRoutes.current.newQrLoginUrl();
        Intent intent = new Intent().putExtra("qrCodeKey", url.substring(url.indexOf("k=") + 2));
        final ScanLoginActivity activity = Robolectric.buildActivity(ScanLoginActivity.class, intent).setup().get();
        LoginTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("当前登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, activity.loginConfirmable);
    }
}
