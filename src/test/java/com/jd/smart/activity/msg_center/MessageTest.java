package com.jd.smart.activity.msg_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.msg_center.util.MsgCenterModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.MessageRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/**
 * Message centre and lists: unread counts follow the backend's messages, reading a list lowers
 * them, deleting removes a message, and a message switch saved reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start();
    }

    @Before
    public void freshMessages() throws Exception {
        synchronized (server.store()) {
            server.store().put("messages", new JSONArray());
            server.store().put("messages_seeded", true);
            server.store().put("automation_devices", new JSONArray());
            server.store().put("msg_switches", new JSONObject());
        }
        MessageRoutes.add(server.store(), "1", "1001", "台灯", "台灯已开启");
        MessageRoutes.add(server.store(), "1", "1001", "台灯", "台灯已关闭");
        MessageRoutes.add(server.store(), "2", "", "互联提醒", "回家模式已执行");
        MessageRoutes.add(server.store(), "10", "", "系统消息", "欢迎使用");
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    static int unread(MsgCenterUI centre, int type) {
        for (int i = 0; i < centre.getMsgAdapter().getCount(); i++) {
            MsgCenterModel model = centre.getMsgAdapter().getModel(i);
            if (model.getType() == type) {
                return model.getUnread();
            }
        }
        return -1;
    }

    static MsgCenterUI openCentre() throws Exception {
        final MsgCenterUI centre = Robolectric.buildActivity(MsgCenterUI.class).setup().get();
        waitFor(() -> centre.getMsgAdapter().getCount() > 0);
        return centre;
    }

    @Test
    public void unreadCountsMatchTheMessages() throws Exception {
        MsgCenterUI centre = openCentre();
        assertEquals(2, unread(centre, 1));
        assertEquals(1, unread(centre, 2));
        assertEquals(1, unread(centre, 10));
        assertEquals(0, unread(centre, 3));
        View row = centre.getMsgAdapter().getView(0, null, centre.getListView());
        assertEquals("2", ((android.widget.TextView) row.findViewById(R.id.mc_number)).getText().toString());
    }

    @Test
    public void readingADeviceListLowersItsCountAndDeletingRemovesAMessage() throws Exception {
        MsgCenterUI centre = openCentre();
        centre.getListView().performItemClick(null, 1, 1);
        Intent open = shadowOf(centre).getNextStartedActivity();
        assertEquals(DeviceMsgListUI.class.getName(), open.getComponent().getClassName());

        final DeviceMsgListUI list = Robolectric.buildActivity(DeviceMsgListUI.class, open).setup().get();
        waitFor(() -> list.adapter.getCount() == 2);
        waitFor(() -> server.store().list("messages").getJSONObject(0).optBoolean("readed")
                && server.store().list("messages").getJSONObject(1).optBoolean("readed"));
        MsgCenterUI again = openCentre();
        assertEquals(0, unread(again, 1));
        assertEquals(1, unread(again, 2));

        // Long press on a message, confirm: it is gone from the backend.
        ListView parent = new ListView(list);
        View row = list.adapter.getView(0, null, parent);
        row.findViewById(R.id.mli_l).performLongClick();
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        dialog.getConfirmView().performClick();
        waitFor(() -> server.store().list("messages").length() == 3);
    }

    @Test
    public void shopSwitchSavedReadsBack() throws Exception {
        final MsgSettingActivity settings = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
        waitFor(() -> settings.shopCheckBox.isChecked());
        settings.shopCheckBox.performClick();
        waitFor(() -> "0".equals(server.store().object("msg_switches").optJSONObject("push").optString("biz_info")));

        final MsgSettingActivity reopened = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
        waitFor(() -> reopened.sysNoticeCheckBox.isChecked());
        assertEquals(0, reopened.shopPushValue);
        assertFalse(((CheckBox) reopened.findViewById(R.id.cb_shop)).isChecked());
    }

    @Test
    public void soundAndQuietHoursSavedReadBack() throws Exception {
        MsgNoticeActivity notice = Robolectric.buildActivity(MsgNoticeActivity.class).setup().get();
        CheckBox voice = (CheckBox) notice.findViewById(R.id.voice_checkbox);
        CheckBox disturb = (CheckBox) notice.findViewById(R.id.disturb_checkbox);
        assertEquals(true, voice.isChecked());
        voice.performClick();
        disturb.performClick();

        MsgNoticeActivity reopened = Robolectric.buildActivity(MsgNoticeActivity.class).setup().get();
        assertFalse(((CheckBox) reopened.findViewById(R.id.voice_checkbox)).isChecked());
        assertEquals(true, ((CheckBox) reopened.findViewById(R.id.shock_checkbox)).isChecked());
        assertEquals(true, ((CheckBox) reopened.findViewById(R.id.disturb_checkbox)).isChecked());
    }
}
