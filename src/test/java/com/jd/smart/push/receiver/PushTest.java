package com.jd.smart.push.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.jd.smart.R;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.msg_center.IFTTTMsgListUI;
import com.jd.smart.activity.msg_center.PromotMsgListUI;
import com.jd.smart.activity.msg_center.SysMsgListUI;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.PullToRefreshDragListView;
import com.jd.smart.stub.BackendServer;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.cryptonode.jncryptor.AES256JNCryptor;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

/**
 * Push: an opened notification opens the page for its message type, and the registration id
 * reaches the main screen and the prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void leavePages() throws Exception {
        DeviceTestSupport.leavePages();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** The JPush SDK's broadcasts for a notification that arrived and was then opened. */
    static Intent open(Context context, String msgType, String feedId) throws Exception {
        JSONObject data = new JSONObject().put("msg_type", msgType).put("msg_id", "77").put("feed_id", feedId);
        Bundle extras = new Bundle();
        extras.putString(JPushInterface.EXTRA_EXTRA, new JSONObject().put("data", data.toString()).toString());
        sdkBroadcast(context, new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtras(extras));
        sdkBroadcast(context, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtras(extras));
        return shadowOf((Application) context).getNextStartedActivity();
    }

    /** What the SDK sends reaches the app's receivers as the manifest declares them. */
    static void sdkBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openedNotificationOpensThePageOfItsType() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer.start();
        DeviceTestSupport.signIn();
        assertEquals(IFTTTMsgListUI.class.getName(), open(context, "02", "").getComponent().getClassName());
        assertEquals(SysMsgListUI.class.getName(), open(context, "10", "").getComponent().getClassName());
        assertEquals(PromotMsgListUI.class.getName(), open(context, "03", "").getComponent().getClassName());

        // A device message names its device by the feed id encrypted with the user's message key.
        PreferenceUtil.putValue(context, "pref_user", "msg_pwd", "k3y");
        byte[] feed = new AES256JNCryptor().encryptData(ByteBuffer.allocate(8).putLong(1001L).array(), "k3y".toCharArray());
        StringBuilder hex = new StringBuilder();
        for (byte b : feed) {
            hex.append(String.format("%02x", b));
        }
        Intent device = open(context, "01", hex.toString());
        assertEquals(ModelDetailActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("1001", device.getStringExtra("feed_id"));
        // The main screen was not running: Back from the device page opens it.
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, device).setup().get();
        assertTrue(DeviceTestSupport.waitFor(() -> page.findViewById(R.id.iv_left) != null, 15000));
        page.findViewById(R.id.iv_left).performClick();
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Signed out, the login screen opens and is told the page to go to next.
        PreferenceUtil.putValue(context, "pref_user", "A2", "");
        Intent login = open(context, "02", "");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(IFTTTMsgListUI.class.getName(), login.getStringExtra("activity_name"));
    }

    @Test
    public void registrationIdReachesTheMainScreenAndIsKept() throws Exception {
        BackendServer backend = BackendServer.start();
        DeviceTestSupport.signIn();
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        Context context = RuntimeEnvironment.getApplication();
        sdkBroadcast(context, new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-42"));
        assertEquals("reg-42", PreferenceUtil.getValue(context, "pref_user", "pushRegid", ""));
        // the main screen binds it to the signed-in user
        waitFor(() -> "reg-42".equals(backend.store().object("push_regid").optString("android")));
        // then, once its cards have come, it is left, so that no answer still on the way lays out a page in the next test
        ListView cards = ((PullToRefreshDragListView) main.get().findViewById(R.id.refresh_drag_list_view)).getRefreshableView();
        waitFor(() -> cards.getChildCount() >= 2);
        main.pause().stop().destroy();
    }
}
