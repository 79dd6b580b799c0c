package com.jd.smart.activity.msg_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.DeviceSettingActivity;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.msg_center.util.MsgCenterModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.MessageRoutes;
import com.jd.smart.stub.Reply;
import com.jd.smart.stub.chat.ChatServer;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Messages as the user reaches them from the main screen: the message centre (from the card
 * home and the Me tab) shows the backend's unread counts; each list, opened from the centre,
 * marks its messages read and deletes one on a confirmed long press; the alert switches of a
 * device (from its page), of the linkage rules (from their list) and the push categories (from
 * the promotions) are saved and read back, as are the sound, vibration and quiet hours of
 * MsgNoticeActivity (which no page of this version opens). A rule's alert switch that could not
 * be saved (the backend down, or refusing it) is set back once. A pull for older messages that
 * brought none (the backend failing, no network) ends, so the next one loads them; a device's
 * alerts stay shown when their older page failed. A device's alert switched off while the save
 * fails is set back on, as is one whose save the backend refuses; a list opened from a notification
 * and left with the Back key hands its way home to no later opening.
 * A device's alerts pulled down for new ones can be touched while the new page loads. A list opened
 * offline, alert settings with no switches to show and the message settings' switches say so in words;
 * a device's alarm is marked in its list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    static BackendServer server;

    @Before
    public void freshMessages() throws Exception {
        server = BackendServer.start();
        // The centres an earlier test opened are never stopped here, so their 10 s poll timers
        // still reach the backend: the store is emptied and given this test's messages in one
        // step, or a poll in between finds it empty and the stand-in seeds its own messages too.
        synchronized (server.store()) {
            server.store().clear();
            server.store().put("messages_seeded", true);
            MessageRoutes.add(server.store(), "1", "1001", "台灯", "台灯已开启");
            MessageRoutes.add(server.store(), "1", "1001", "台灯", "台灯已关闭");
            MessageRoutes.add(server.store(), "2", "", "互联提醒", "回家模式已执行");
            MessageRoutes.add(server.store(), "3", "", "微联活动", "新品限时优惠");
            MessageRoutes.add(server.store(), "10", "", "系统消息", "欢迎使用");
        }
        DeviceTestSupport.signIn();
    }

    @After
    public void leaveBackendFresh() throws Exception {
        DeviceTestSupport.leavePages();
        server.store().clear();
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

    static int unread(MsgCenterUI centre, int type) {
        for (int i = 0; i < centre.getMsgAdapter().getCount(); i++) {
            MsgCenterModel model = centre.getMsgAdapter().getModel(i);
            if (model.getType() == type) {
                return model.getUnread();
            }
        }
        return -1;
    }

    /** The main screen, signed in, with what it started by itself dropped. */
    static MainFragmentActivity main() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // pages the main screen opened by itself
        }
        return main;
    }

    /** The message centre opened with the card home's message button. */
    static MsgCenterUI openCentre() throws Exception {
        MainFragmentActivity main = main();
        main.findViewById(R.id.iv_right2).performClick();
        final MsgCenterUI centre = DeviceTestSupport.next(main, MsgCenterUI.class);
        waitFor(() -> centre.getMsgAdapter().getCount() == 4);
        return centre;
    }

    /** The list a row of the centre opens, with its messages loaded. */
    static <T extends Activity> T openRow(MsgCenterUI centre, int row, Class<T> type) {
        // row 0 of the list is the customer-service header
        centre.getListView().performItemClick(null, row + 1, row + 1);
        return DeviceTestSupport.next(centre, type);
    }

    /** A long press on the first message, confirmed: it is deleted. */
    static void deleteFirst(Activity list, BaseAdapter adapter) {
        View row = adapter.getView(0, null, new ListView(list));
        row.findViewById(R.id.mli_l).performLongClick();
        ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
    }

    static int stored(String type) throws Exception {
        JSONArray messages = server.store().list("messages");
        int n = 0;
        for (int i = 0; i < messages.length(); i++) {
            n += messages.getJSONObject(i).getString("msg_type").equals(type) ? 1 : 0;
        }
        return n;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void centreFromTheHomeAndTheMeTabShowsUnreadCounts() throws Exception {
        DeviceTestSupport.device("1001").put("device_name", "台灯台灯台灯台灯台灯台灯台灯台灯台灯");
        final MainFragmentActivity main = main();
        // the home's dot and its bar of unread device alarms
        // (the home first shows the count it kept from an earlier start, then the backend's)
        waitFor(() -> main.findViewById(R.id.iv_msg_dot).getVisibility() == View.VISIBLE
                && "您有2个未读的报警消息".equals(((TextView) main.findViewById(R.id.tv_msg_word)).getText().toString()));
        main.findViewById(R.id.tv_msg_check).performClick();
        final MsgCenterUI centre = DeviceTestSupport.next(main, MsgCenterUI.class);
        waitFor(() -> centre.getMsgAdapter().getCount() == 4);
        assertEquals(2, unread(centre, 1));
        assertEquals(1, unread(centre, 2));
        assertEquals(1, unread(centre, 10));
        View row = centre.getMsgAdapter().getView(0, null, centre.getListView());
        assertEquals("2", ((TextView) row.findViewById(R.id.mc_number)).getText().toString());
        assertEquals("台灯已关闭", ((TextView) row.findViewById(R.id.mc_sub_title)).getText().toString());
        assertEquals("https://web.example/img/p1001.png", centre.getMsgAdapter().getModel(0).getImg());
        // a device name of 18 stops short of its message's time
        waitFor(() -> centre.getListView().getChildCount() > 1);
        View shown = centre.getListView().getChildAt(1);
        // the customer-service row above it is as tall
        assertEquals(shown.getHeight(), centre.getListView().getChildAt(0).getHeight());
        assertTrue(shown.findViewById(R.id.mc_title).getRight() <= shown.findViewById(R.id.mc_time).getLeft());
        // in one line, so its latest message still shows in the row
        assertEquals(1, ((TextView) shown.findViewById(R.id.mc_title)).getLineCount());
        // the device messages, opened, are marked read
        final DeviceMsgListUI devices = openRow(centre, 0, DeviceMsgListUI.class);
        waitFor(() -> devices.adapter.getCount() == 2);

        // the Me tab's message entry: its centre counts the device messages read, the others not
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View me = main.getSupportFragmentManager().findFragmentByTag("me").getView();
        waitFor(() -> me.findViewById(R.id.iv_point).getVisibility() == View.VISIBLE);
        me.findViewById(R.id.layout_msg).performClick();
        final MsgCenterUI again = DeviceTestSupport.next(main, MsgCenterUI.class);
        waitFor(() -> unread(again, 1) == 0 && unread(again, 2) == 1 && unread(again, 10) == 1);
    }

    @Test
    public void listsMarkTheirMessagesReadAndDelete() throws Exception {
        MsgCenterUI centre = openCentre();
        final DeviceMsgListUI devices = openRow(centre, 0, DeviceMsgListUI.class);
        final IFTTTMsgListUI rules = openRow(centre, 1, IFTTTMsgListUI.class);
        final PromotMsgListUI promotions = openRow(centre, 2, PromotMsgListUI.class);
        final SysMsgListUI system = openRow(centre, 3, SysMsgListUI.class);
        waitFor(() -> devices.adapter.getCount() == 2 && rules.adapter.getCount() == 1
                && promotions.adapter.getCount() == 1 && system.adapter.getCount() == 1);
        final MsgCenterUI again = openCentre();
        waitFor(() -> unread(again, 1) + unread(again, 2) + unread(again, 3) + unread(again, 10) == 0);

        deleteFirst(devices, devices.adapter);
        waitFor(() -> stored("01") == 1 && devices.adapter.getCount() == 1);
        deleteFirst(rules, rules.adapter);
        waitFor(() -> stored("02") == 0);
        deleteFirst(system, system.adapter);
        waitFor(() -> stored("10") == 0);
    }

    @Test
    public void anUnboundDevicesMessagesOpenNothing() throws Exception {
        // the lamp is deleted from its settings
        DeviceSettingActivity settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("1001"));
        settings.findViewById(R.id.btn_unbind).performClick();
        waitFor(() -> settings.isFinishing());
        final DeviceMsgListUI devices = openRow(openCentre(), 0, DeviceMsgListUI.class);
        waitFor(() -> devices.adapter.getCount() == 2);
        devices.adapter.getView(0, null, new ListView(devices)).findViewById(R.id.mli_txt).performClick();
        assertEquals("设备已解绑", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDeviceAlarmIsMarkedInItsList() throws Exception {
        synchronized (server.store()) {
            MessageRoutes.add(server.store(), "1", "1001", "台灯", "台灯过热").put("msg_priority", "1");
        }
        MsgCenterUI centre = openCentre();
        final DeviceMsgListUI devices = openRow(centre, 0, DeviceMsgListUI.class);
        final IFTTTMsgListUI rules = openRow(centre, 1, IFTTTMsgListUI.class);
        waitFor(() -> devices.adapter.getCount() == 3 && rules.adapter.getCount() == 1);
        // the rules' rows, of the same layout, carry no mark
        assertEquals(View.GONE, rules.adapter.getView(0, null, new ListView(rules)).findViewById(R.id.mli_alert).getVisibility());
        for (int i = 0; i < devices.adapter.getCount(); i++) {
            View row = devices.adapter.getView(i, null, new ListView(devices));
            ImageView mark = (ImageView) row.findViewById(R.id.mli_alert);
            boolean alarm = "台灯过热".equals(((TextView) row.findViewById(R.id.mli_title)).getText().toString());
            assertEquals(alarm, mark.getVisibility() == View.VISIBLE && mark.getDrawable() != null);
        }
    }

    /** The user asks in the chat (as the chat SDK writes to the chat stand-in); the waiter's answer. */
    static String askTheWaiter(String id, String question) throws Exception {
        try (Socket chat = new Socket("127.0.0.1", ChatServer.start().port())) {
            chat.getOutputStream().write(("{\"type\":\"chat_message\",\"id\":\"" + id + "\",\"from\":{\"pin\":\"user13900000000\"},"
                    + "\"body\":{\"type\":\"text\",\"content\":\"" + question + "\",\"chatinfo\":{\"venderId\":\"1\"}}}\n").getBytes("UTF-8"));
            BufferedReader in = new BufferedReader(new InputStreamReader(chat.getInputStream(), "UTF-8"));
            in.readLine();
            return new JSONObject(in.readLine()).getJSONObject("body").getString("content");
        }
    }

    /** The device, rule and system lists opened from the centre, three messages each. */
    private Activity[] threeListsOfThree(String tag) throws Exception {
        synchronized (server.store()) {
            MessageRoutes.add(server.store(), "1", "1001", "台灯", tag + "-1");
            for (String type : new String[] {"2", "10"}) {
                MessageRoutes.add(server.store(), type, "", tag, tag + "-2");
                MessageRoutes.add(server.store(), type, "", tag, tag + "-3");
            }
        }
        MsgCenterUI centre = openCentre();
        DeviceMsgListUI devices = openRow(centre, 0, DeviceMsgListUI.class);
        IFTTTMsgListUI rules = openRow(centre, 1, IFTTTMsgListUI.class);
        SysMsgListUI system = openRow(centre, 3, SysMsgListUI.class);
        waitFor(() -> devices.adapter.getCount() == 3 && rules.adapter.getCount() == 3 && system.adapter.getCount() == 3);
        return new Activity[] {devices, rules, system};
    }

    @Test
    public void aMessageDeletedWhileAnotherDeleteIsUnderWayLeavesTheThirdShown() throws Exception {
        Activity[] lists = threeListsOfThree("twa");
        final BaseAdapter[] adapters = {((DeviceMsgListUI) lists[0]).adapter, ((IFTTTMsgListUI) lists[1]).adapter, ((SysMsgListUI) lists[2]).adapter};
        for (int i = 0; i < lists.length; i++) {
            ListView shown = new ListView(lists[i]);
            View[] rows = {adapters[i].getView(0, null, shown), adapters[i].getView(1, null, shown)};
            Object kept = adapters[i].getItem(2);
            // the first two rows deleted one after the other, the second before the first is answered
            for (View row : rows) {
                row.findViewById(R.id.mli_l).performLongClick();
                ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
            }
            final BaseAdapter adapter = adapters[i];
            waitFor(() -> adapter.getCount() == 1);
            assertSame(kept, adapter.getItem(0));
        }
    }

    @Test
    public void aRowLongPressedWhileAnEarlierDeleteIsAnsweredDeletesItself() throws Exception {
        Activity[] lists = threeListsOfThree("lpd");
        final BaseAdapter[] adapters = {((DeviceMsgListUI) lists[0]).adapter, ((IFTTTMsgListUI) lists[1]).adapter, ((SysMsgListUI) lists[2]).adapter};
        for (int i = 0; i < lists.length; i++) {
            ListView shown = new ListView(lists[i]);
            View first = adapters[i].getView(0, null, shown);
            View last = adapters[i].getView(2, null, shown);
            Object kept = adapters[i].getItem(1);
            first.findViewById(R.id.mli_l).performLongClick();
            ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
            // the last row's dialog is up when the first delete is answered
            last.findViewById(R.id.mli_l).performLongClick();
            final BaseAdapter adapter = adapters[i];
            waitFor(() -> adapter.getCount() == 2);
            ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
            waitFor(() -> adapter.getCount() == 1);
            assertSame(kept, adapter.getItem(0));
        }
    }

    @Test
    public void customerServiceRowShowsTheWaitersAnswer() throws Exception {
        String answer = askTheWaiter("m1", "滤网多久换一次");
        MsgCenterUI centre = openCentre();
        View header = centre.getListView().getAdapter().getView(0, null, centre.getListView());
        // (a centre left open by an earlier test may have fetched the answer first; the count comes with this one's poll)
        waitFor(() -> answer.equals(((TextView) header.findViewById(R.id.mc_sub_title)).getText().toString())
                && "1".equals(((TextView) header.findViewById(R.id.mc_number)).getText().toString()));
    }

    @Test
    public void aCentreOpenedAfterTheSessionEndedAndAnotherUserSignedInShowsNotTheFirstUsersChat() throws Exception {
        String answer = askTheWaiter("sess1", "sess1");
        MainFragmentActivity main = main();
        main.findViewById(R.id.iv_right2).performClick();
        ActivityController<MsgCenterUI> shown = Robolectric.buildActivity(MsgCenterUI.class,
                shadowOf(main).getNextStartedActivity()).setup();
        View first = shown.get().getListView().getAdapter().getView(0, null, shown.get().getListView());
        waitFor(() -> answer.equals(((TextView) first.findViewById(R.id.mc_sub_title)).getText().toString()));
        shown.pause().stop().destroy();
        try {
            // the session ended on the backend: the centre opened again is told so and asks for a new sign-in
            final java.util.concurrent.atomic.AtomicInteger told = new java.util.concurrent.atomic.AtomicInteger();
            for (String path : new String[] {"/f/service/checkNewMsgV2", "/f/service/getCustomerServiceMsg"}) {
                server.on(path, request -> {
                    told.incrementAndGet();
                    return Reply.error("-4", "会话过期");
                });
            }
            main.findViewById(R.id.iv_right2).performClick();
            final MsgCenterUI ended = DeviceTestSupport.next(main, MsgCenterUI.class);
            // both its asks are told, before the backend answers as usual again
            waitFor(() -> ended.isFinishing() && told.get() >= 2);
            // another user, who never wrote to customer service, signs in and opens the centre
            new MessageRoutes().register(server);
            server.on("/f/service/getCustomerServiceMsg", request -> Reply.ok(new JSONObject().put("num", 0).put("content", "").put("date", "").toString()));
            com.weltetia.cloud.jbox.DriveScreens.logIn("13900008602", "sess8602");
            MsgCenterUI centre = openCentre();
            View header = centre.getListView().getAdapter().getView(0, null, centre.getListView());
            assertEquals("点击查看您的客服消息", ((TextView) header.findViewById(R.id.mc_sub_title)).getText().toString());
        } finally {
            new MessageRoutes().register(server);
        }
    }

    @Test
    public void centreBackInFrontPollsTheWaitersAnswerAgain() throws Exception {
        MainFragmentActivity main = main();
        main.findViewById(R.id.iv_right2).performClick();
        ActivityController<MsgCenterUI> shown = Robolectric.buildActivity(MsgCenterUI.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final MsgCenterUI centre = shown.get();
        waitFor(() -> centre.getMsgAdapter().getCount() == 4);
        shown.pause().stop();
        String answer = askTheWaiter("leads2d", "leads2d");
        shown.restart().start().resume();
        View header = centre.getListView().getAdapter().getView(0, null, centre.getListView());
        waitFor(() -> answer.equals(((TextView) header.findViewById(R.id.mc_sub_title)).getText().toString()));
    }

    /** A drag up at the end of the list: a pull for older messages. */
    public static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 100}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 50, step[1], 0));
        }
    }

    @Test
    public void aPullUpThatBroughtNoPageEndsSoTheNextOneLoadsOlderMessages() throws Exception {
        synchronized (server.store()) {
            for (int i = 0; i < 20; i++) {
                for (String type : new String[] {"1", "2", "3", "10"}) {
                    MessageRoutes.add(server.store(), type, "1".equals(type) ? "1001" : "", "pgd", "pgd" + type + "-" + i);
                }
            }
        }
        MsgCenterUI centre = openCentre();
        DeviceMsgListUI devices = openRow(centre, 0, DeviceMsgListUI.class);
        IFTTTMsgListUI rules = openRow(centre, 1, IFTTTMsgListUI.class);
        PromotMsgListUI promotions = openRow(centre, 2, PromotMsgListUI.class);
        SysMsgListUI system = openRow(centre, 3, SysMsgListUI.class);
        final PullToRefreshListView[] views = {devices.listView, rules.listView, promotions.listView, system.listView};
        final BaseAdapter[] adapters = {devices.adapter, rules.adapter, promotions.adapter, system.adapter};
        waitFor(() -> adapters[0].getCount() == 20 && adapters[1].getCount() == 20
                && adapters[2].getCount() == 20 && adapters[3].getCount() == 20);
        // pulled while the backend fails each list's page or answers with its error envelope, then with no network: each pull ends
        for (final Reply failed : new Reply[] {Reply.text(503, ""), Reply.error("-1", "")}) {
            for (String path : new String[] {"/f/service/getDeviceMessage", "/f/service/getIFTTTMessage",
                    "/f/service/getMessageCtr", "/f/service/getMessageByType"}) {
                server.on(path, request -> failed);
            }
            try {
                for (PullToRefreshListView view : views) {
                    pullUp(view);
                }
                waitFor(() -> !views[0].isRefreshing() && !views[1].isRefreshing()
                        && !views[2].isRefreshing() && !views[3].isRefreshing());
            } finally {
                new MessageRoutes().register(server);
            }
        }
        ConnectivityManager connectivity = (ConnectivityManager) centre.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        network.setActiveNetworkInfo(null);
        for (PullToRefreshListView view : views) {
            pullUp(view);
        }
        network.setActiveNetworkInfo(online);
        // the next pull loads the older messages
        for (PullToRefreshListView view : views) {
            pullUp(view);
        }
        waitFor(() -> adapters[0].getCount() == 22 && adapters[1].getCount() == 21
                && adapters[2].getCount() == 21 && adapters[3].getCount() == 21);
        // the notice the offline pull showed ("暂无消息") does not stay over the messages
        for (ViewGroup notice : new ViewGroup[] {devices.titleLayout, rules.titleLayout, promotions.titleLayout, system.titleLayout}) {
            assertEquals(View.GONE, notice.getVisibility());
        }
    }

    /** The lamp's alerts: the device page opened with a message shows it; a tap opens them. */
    static DevicePromptActivity openAlerts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelDetailActivity.class)
                .putExtra("feed_id", "1001").putExtra("msg_id", "1001").putExtra("content", "台灯已开启");
        final ModelDetailActivity page = Robolectric.buildActivity(ModelDetailActivity.class, intent).setup().get();
        waitFor(() -> page.findViewById(R.id.ll_prompt_msg) != null
                && page.findViewById(R.id.ll_prompt_msg).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.ll_prompt_msg).performClick();
        return DeviceTestSupport.next(page, DevicePromptActivity.class);
    }

    /** The alert switches of the device opened by openAlerts, once both are listed. */
    private ViewGroup deviceAlertSwitches() throws Exception {
        final DevicePromptActivity alerts = openAlerts();
        waitFor(() -> alerts.adapter.getCount() == 2);
        alerts.findViewById(R.id.iv_setting).performClick();
        final DevicePromptSettingActivity settings = DeviceTestSupport.next(alerts, DevicePromptSettingActivity.class);
        final ViewGroup rows = (ViewGroup) settings.findViewById(R.id.ll_parent);
        waitFor(() -> rows.getChildCount() == 2);
        return rows;
    }

    /** The linkage rules' alert switches, opened from the rules' list, once count of them are listed. */
    private ViewGroup ruleAlertSwitches(int count) throws Exception {
        IFTTTMsgListUI rules = openRow(openCentre(), 1, IFTTTMsgListUI.class);
        rules.findViewById(R.id.iv_setting).performClick();
        final PromptSettingActivity settings = DeviceTestSupport.next(rules, PromptSettingActivity.class);
        final ViewGroup rows = (ViewGroup) settings.findViewById(R.id.ll_parent);
        waitFor(() -> rows.getChildCount() == count);
        return rows;
    }

    @Test
    public void deviceAlertSwitchFromTheDevicePageReadsBack() throws Exception {
        final ViewGroup rows = deviceAlertSwitches();
        final DevicePromptSettingActivity settings = (DevicePromptSettingActivity) rows.getContext();
        // the switches stand one under another
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) rows).getOrientation());
        CheckBox offline = (CheckBox) rows.getChildAt(0).findViewById(R.id.status_checkbox);
        assertTrue(offline.isChecked());
        offline.performClick();
        waitFor(() -> "0".equals(server.store().object("msg_switches").optJSONObject("device_1001").optString("1")));

        final DevicePromptSettingActivity reopened = Robolectric.buildActivity(DevicePromptSettingActivity.class,
                settings.getIntent()).setup().get();
        final ViewGroup again = (ViewGroup) reopened.findViewById(R.id.ll_parent);
        waitFor(() -> again.getChildCount() == 2);
        assertFalse(((CheckBox) again.getChildAt(0).findViewById(R.id.status_checkbox)).isChecked());
        assertTrue(((CheckBox) again.getChildAt(1).findViewById(R.id.status_checkbox)).isChecked());

        // a save that fails undoes the tap
        CheckBox tapped = (CheckBox) again.getChildAt(0).findViewById(R.id.status_checkbox);
        tapped.performClick();
        assertTrue(tapped.isChecked());
        new DevicePromptSettingToggleHandler(reopened, true).onFailure(500, null, (String) null, null);
        assertFalse(tapped.isChecked());
    }

    @Test
    public void aDevicesAlertsReadFromItsPageLeaveAnotherDevicesMessagesUnreadInTheCentre() throws Exception {
        MessageRoutes.add(server.store(), "1", "1002", "空气净化器", "滤网需要更换");
        // the lamp's alerts, opened from its page, are marked read
        final DevicePromptActivity alerts = openAlerts();
        waitFor(() -> alerts.adapter.getCount() == 2 && shadowOf(alerts).getResultCode() == Activity.RESULT_OK);
        MainFragmentActivity main = main();
        main.findViewById(R.id.iv_right2).performClick();
        final MsgCenterUI centre = DeviceTestSupport.next(main, MsgCenterUI.class);
        waitFor(() -> centre.getMsgAdapter().getCount() == 5);
        assertEquals("1002", centre.getMsgAdapter().getModel(1).getFeed_id());
        assertEquals(0, centre.getMsgAdapter().getModel(0).getUnread());
        assertEquals(1, centre.getMsgAdapter().getModel(1).getUnread());
    }

    @Test
    public void deviceAlertsWhoseOlderPageFailedStayShown() throws Exception {
        synchronized (server.store()) {
            for (int i = 0; i < 20; i++) {
                MessageRoutes.add(server.store(), "1", "1001", "台灯", "pgd台灯" + i);
            }
        }
        final DevicePromptActivity alerts = openAlerts();
        waitFor(() -> alerts.adapter.getCount() == 20);
        server.on("/f/service/getDeviceMessage", request -> Reply.text(503, ""));
        try {
            pullUp(alerts.listView);
            waitFor(() -> !alerts.listView.isRefreshing());
        } finally {
            new MessageRoutes().register(server);
        }
        assertEquals(View.VISIBLE, alerts.listView.getVisibility());
        assertEquals(20, alerts.adapter.getCount());
        // an older page answered with the backend's error ends the pull too
        server.on("/f/service/getDeviceMessage", request -> Reply.error("-1", ""));
        try {
            pullUp(alerts.listView);
            waitFor(() -> !alerts.listView.isRefreshing());
        } finally {
            new MessageRoutes().register(server);
        }
    }

    /** A drag on a list: from (50, from) to (50, to). */
    static void drag(PullToRefreshListView view, int from, int to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, to, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceAlertsScrolledWhileTheirPullDownLoadsShowTheNewPage() throws Exception {
        synchronized (server.store()) {
            for (int i = 0; i < 20; i++) {
                MessageRoutes.add(server.store(), "1", "1001", "台灯", "pdn台灯" + i);
            }
        }
        final DevicePromptActivity alerts = openAlerts();
        waitFor(() -> alerts.adapter.getCount() == 20);
        // pulled down at the top while the backend is slow to answer, then scrolled
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        server.on("/f/service/getDeviceMessage", request -> {
            asked.countDown();
            release.await(10, TimeUnit.SECONDS);
            return Reply.ok(new JSONObject().put("msgs", new JSONArray()
                    .put(MessageRoutes.add(server.store(), "1", "1001", "台灯", "pdn new"))).toString());
        });
        try {
            drag(alerts.listView, 20, 280);
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            drag(alerts.listView, 280, 20);
            release.countDown();
            waitFor(() -> !alerts.listView.isRefreshing());
        } finally {
            release.countDown();
            new MessageRoutes().register(server);
        }
        assertEquals(1, alerts.adapter.getCount());
        assertEquals("pdn new", alerts.adapter.getModel(0).getContent());
    }

    @Test
    public void ruleAlertSwitchFromTheLinkageListReadsBack() throws Exception {
        server.store().list("ifttt").put(new JSONObject().put("ifttt_id", "7").put("name", "回家模式"));
        for (int i = 0; i < 11; i++) {
            server.store().list("ifttt").put(new JSONObject().put("ifttt_id", "" + (70 + i)).put("name", "回家模式" + i));
        }
        final ViewGroup rows = ruleAlertSwitches(12);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) rows).getOrientation());
        // the last of many rules' switches can be scrolled to
        shadowOf(Looper.getMainLooper()).idle();
        View last = rows.getChildAt(11);
        last.requestRectangleOnScreen(new android.graphics.Rect(0, 0, last.getWidth(), last.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        last.getLocationInWindow(at);
        assertTrue(last.getHeight() > 0 && at[1] + last.getHeight() <= rows.getRootView().getHeight());
        CheckBox home = (CheckBox) rows.getChildAt(0).findViewById(R.id.status_checkbox);
        assertTrue(home.isChecked());
        home.performClick();
        waitFor(() -> "0".equals(server.store().object("msg_switches").optJSONObject("ifttt").optString("7")));

        final PromptSettingActivity reopened = Robolectric.buildActivity(PromptSettingActivity.class).setup().get();
        final ViewGroup again = (ViewGroup) reopened.findViewById(R.id.ll_parent);
        waitFor(() -> again.getChildCount() == 12);
        assertFalse(((CheckBox) again.getChildAt(0).findViewById(R.id.status_checkbox)).isChecked());
    }

    @Test
    public void ruleAlertSwitchWhoseSaveTheBackendRefusesIsSetBack() throws Exception {
        server.store().list("ifttt").put(new JSONObject().put("ifttt_id", "3202").put("name", "离家提醒3202"));
        final ViewGroup rows = ruleAlertSwitches(1);
        final CheckBox away = (CheckBox) rows.getChildAt(0).findViewById(R.id.status_checkbox);
        server.on("/f/service/setUserIFTTTTMsgSetting", request -> Reply.error("1001", "保存失败"));
        try {
            away.performClick();
            assertFalse(away.isChecked());
            waitFor(away::isChecked);
        } finally {
            new MessageRoutes().register(server);
        }
    }

    @Test
    public void ruleAlertSwitchNotSavedIsSetBackOnceAndSavedOnTheNextTap() throws Exception {
        server.store().list("ifttt").put(new JSONObject().put("ifttt_id", "3201").put("name", "离家提醒3201"));
        final ViewGroup rows = ruleAlertSwitches(1);
        final CheckBox away = (CheckBox) rows.getChildAt(0).findViewById(R.id.status_checkbox);
        // switched off while the backend is down: the switch is set back on, and stays on
        BackendServer.stop();
        try {
            away.performClick();
            waitFor(away::isChecked);
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
                assertTrue(away.isChecked());
            }
        } finally {
            server = BackendServer.start();
        }
        away.performClick();
        waitFor(() -> server.store().object("msg_switches").has("ifttt")
                && "0".equals(server.store().object("msg_switches").getJSONObject("ifttt").optString("3201")));
        assertFalse(away.isChecked());
    }

    @Test
    public void shopSwitchFromThePromotionsReadsBack() throws Exception {
        PromotMsgListUI promotions = openRow(openCentre(), 2, PromotMsgListUI.class);
        promotions.findViewById(R.id.iv_setting).performClick();
        final MsgSettingActivity settings = DeviceTestSupport.next(promotions, MsgSettingActivity.class);
        assertEquals("商城", settings.shopCheckBox.getText().toString());
        assertEquals("系统消息", settings.sysNoticeCheckBox.getText().toString());
        waitFor(() -> settings.shopCheckBox.isChecked());
        settings.shopCheckBox.performClick();
        waitFor(() -> "0".equals(server.store().object("msg_switches").optJSONObject("push").optString("biz_info")));

        final MsgSettingActivity reopened = Robolectric.buildActivity(MsgSettingActivity.class).setup().get();
        waitFor(() -> reopened.sysNoticeCheckBox.isChecked());
        assertEquals(0, reopened.shopPushValue);
        assertFalse(reopened.shopCheckBox.isChecked());
    }

    @Test
    public void listsOpenedOfflineShowTheirNotice() throws Exception {
        MsgCenterUI centre = openCentre();
        ConnectivityManager connectivity = (ConnectivityManager) centre.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            DeviceMsgListUI devices = openRow(centre, 0, DeviceMsgListUI.class);
            SysMsgListUI system = openRow(centre, 3, SysMsgListUI.class);
            for (ViewGroup notice : new ViewGroup[] {devices.titleLayout, system.titleLayout}) {
                assertEquals(View.VISIBLE, notice.getVisibility());
                TextView words = DeviceTestSupport.find(notice, TextView.class);
                // the same notice stands for an empty list, so it says no more than that
                assertEquals("暂无消息", words == null ? null : words.getText().toString());
            }
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void listsWithNoMessagesOnlineDoNotSayTheNetworkFailed() throws Exception {
        MsgCenterUI centre = openCentre();
        // the device's and the system's messages are gone by the time their lists are opened
        synchronized (server.store()) {
            JSONArray messages = server.store().list("messages");
            for (int i = messages.length() - 1; i >= 0; i--) {
                String type = messages.getJSONObject(i).optString("msg_type");
                if ("01".equals(type) || "10".equals(type)) {
                    messages.remove(i);
                }
            }
        }
        final DeviceMsgListUI devices = openRow(centre, 0, DeviceMsgListUI.class);
        final SysMsgListUI system = openRow(centre, 3, SysMsgListUI.class);
        waitFor(() -> devices.titleLayout.getVisibility() == View.VISIBLE && system.titleLayout.getVisibility() == View.VISIBLE);
        for (ViewGroup notice : new ViewGroup[] {devices.titleLayout, system.titleLayout}) {
            assertEquals("暂无消息", DeviceTestSupport.find(notice, TextView.class).getText().toString());
        }
    }

    @Test
    public void alertSettingsWithNoSwitchesToShowSaySo() throws Exception {
        // no linkage rules: the rules' alert settings have nothing to list
        IFTTTMsgListUI rules = openRow(openCentre(), 1, IFTTTMsgListUI.class);
        rules.findViewById(R.id.iv_setting).performClick();
        final PromptSettingActivity ruleSettings = DeviceTestSupport.next(rules, PromptSettingActivity.class);
        waitFor(() -> ruleSettings.dcOptions != null);
        assertEquals(View.VISIBLE, ruleSettings.emptyTipView.getVisibility());
        assertEquals("暂无消息来源", ruleSettings.emptyTipView.getText().toString());
        // a device's alert settings the backend failed to give
        final DevicePromptActivity alerts = openAlerts();
        alerts.findViewById(R.id.iv_setting).performClick();
        server.on("/f/service/getUserDevicePushMsgSetting", request -> Reply.text(503, ""));
        try {
            final DevicePromptSettingActivity settings = DeviceTestSupport.next(alerts, DevicePromptSettingActivity.class);
            waitFor(() -> settings.settingsTitle.getVisibility() == View.VISIBLE);
            assertEquals("暂无消息来源", settings.settingsTitle.getText().toString());
        } finally {
            new MessageRoutes().register(server);
        }
    }

    @Test
    public void soundAndQuietHoursSavedReadBack() throws Exception {
        // the app's start has applied the sound and vibration switches (on when never set)
        assertEquals("1", PreferenceUtil.getValue(RuntimeEnvironment.getApplication(), "pref_user", "voice", ""));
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

    @Test
    public void aPromotionWithoutATitleInARowThatHeldAnotherShowsNoTitle() throws Exception {
        synchronized (server.store()) {
            MessageRoutes.add(server.store(), "3", "", null, "hsd6550 offer");
        }
        final PromotMsgListUI promotions = openRow(openCentre(), 2, PromotMsgListUI.class);
        waitFor(() -> promotions.adapter.getCount() == 2);
        // the row that showed the titled promotion is reused for the one without a title
        int titled = promotions.adapter.getModel(0).getTitle() != null ? 0 : 1;
        ListView list = new ListView(promotions);
        View row = promotions.adapter.getView(titled, null, list);
        assertEquals("微联活动", ((TextView) row.findViewById(R.id.pmu_title)).getText().toString());
        promotions.adapter.getView(1 - titled, row, list);
        assertEquals("", ((TextView) row.findViewById(R.id.pmu_title)).getText().toString());
        assertEquals("hsd6550 offer", ((TextView) row.findViewById(R.id.pmu_contant)).getText().toString());
    }

    @Test
    public void deviceAlertSwitchedOffWhileTheSaveFailsIsSetBackOn() throws Exception {
        final ViewGroup rows = deviceAlertSwitches();
        final CheckBox offline = (CheckBox) rows.getChildAt(0).findViewById(R.id.status_checkbox);
        final CheckBox other = (CheckBox) rows.getChildAt(1).findViewById(R.id.status_checkbox);
        // both switched off while the backend is down: the alerts are still on, and so is each switch
        BackendServer.stop();
        try {
            offline.performClick();
            other.performClick();
            assertFalse(offline.isChecked());
            waitFor(() -> offline.isChecked() && other.isChecked());
        } finally {
            server = BackendServer.start();
        }
    }

    @Test
    public void deviceAlertSwitchWhoseSaveTheBackendRefusesIsSetBack() throws Exception {
        final ViewGroup rows = deviceAlertSwitches();
        final CheckBox offline = (CheckBox) rows.getChildAt(0).findViewById(R.id.status_checkbox);
        server.on("/f/service/setUserDevicePushMsgSetting", request -> Reply.error("1001", "保存失败"));
        try {
            offline.performClick();
            assertFalse(offline.isChecked());
            waitFor(() -> offline.isChecked());
        } finally {
            new MessageRoutes().register(server);
        }
    }

    @Test
    public void aMessageSourceSwitchWhoseSaveTheBackendRefusesIsRedrawnAsItWas() throws Exception {
        server.store().list("ifttt").put(new JSONObject().put("ifttt_id", "3203").put("name", "离家提醒3203"));
        final MsgSwitchUI sources = Robolectric.buildActivity(MsgSwitchUI.class).setup().get();
        final ListView rules = (ListView) sources.findViewById(R.id.ifttt_list);
        waitFor(() -> rules.getAdapter().getCount() == 1);
        final boolean[] refused = {false};
        server.on("/f/service/setUserMsgConfig", request -> { refused[0] = true; return Reply.error("1001", "保存失败"); });
        try {
            rules.getAdapter().getView(0, null, rules).findViewById(R.id.msi_checkbox).performClick();
            waitFor(() -> refused[0] && !JDBaseActivity.isLoadingShowing(sources));
            assertTrue(((CheckBox) rules.getAdapter().getView(0, null, rules).findViewById(R.id.msi_checkbox)).isChecked());
        } finally {
            new MessageRoutes().register(server);
        }
    }

    /**
     * Each list opened from an opened notification while the app was closed, left with the Back
     * key; opened again from the centre, its back arrow returns to the centre, not to a new main
     * screen.
     */
    @Test
    public void aListLeftWithBackAfterAPushReturnsToTheCentreWhenOpenedFromIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] types = {"02", "03", "10"};
        Class<?>[] pages = {IFTTTMsgListUI.class, PromotMsgListUI.class, SysMsgListUI.class};
        for (int k = 0; k < types.length; k++) {
            if (ActivityStackManager.getInstance().findActivityByName(MainFragmentActivity.class.getName()) != null) {
                ActivityStackManager.getInstance().finishAllActivities();
            }
            Bundle extras = new Bundle();
            extras.putString(JPushInterface.EXTRA_EXTRA, new JSONObject().put("data",
                    new JSONObject().put("msg_type", types[k]).put("msg_id", "7950").toString()).toString());
            for (String action : new String[] {JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.ACTION_NOTIFICATION_OPENED}) {
                app.sendBroadcast(new Intent(action).putExtras(extras).setPackage(app.getPackageName()));
                shadowOf(Looper.getMainLooper()).idle();
            }
            @SuppressWarnings("unchecked")
            ActivityController<? extends Activity> pushed = Robolectric.buildActivity((Class<? extends Activity>) pages[k],
                    shadowOf(app).getNextStartedActivity()).setup();
            // a Back while the list loads closes the loading indicator first
            waitFor(() -> !JDBaseActivity.isLoadingShowing(pushed.get()));
            pushed.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            pushed.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(pushed.get().isFinishing());
            pushed.pause().stop().destroy();

            @SuppressWarnings("unchecked")
            Activity list = openRow(openCentre(), k + 1, (Class<? extends Activity>) pages[k]);
            list.findViewById(R.id.iv_left).performClick();
            assertTrue(list.isFinishing());
            assertEquals(null, shadowOf(list).getNextStartedActivity());
        }
    }

    /**
     * A device message for the main screen (subtype 107) opened from its notification while the
     * app was closed: a device page opened later from the device messages goes back to them.
     */
    @Test
    public void aDevicePageAfterAPushForTheMainScreenGoesBackToItsList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (ActivityStackManager.getInstance().findActivityByName(MainFragmentActivity.class.getName()) != null) {
            ActivityStackManager.getInstance().finishAllActivities();
        }
        Bundle extras = new Bundle();
        extras.putString(JPushInterface.EXTRA_EXTRA, new JSONObject().put("data", new JSONObject().put("msg_type", "01")
                .put("msg_subType", 107).put("msg_id", "7951").toString()).toString());
        for (String action : new String[] {JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.ACTION_NOTIFICATION_OPENED}) {
            app.sendBroadcast(new Intent(action).putExtras(extras).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        final DeviceMsgListUI devices = openRow(openCentre(), 0, DeviceMsgListUI.class);
        waitFor(() -> devices.adapter.getCount() == 2);
        devices.adapter.getView(0, null, new ListView(devices)).findViewById(R.id.mli_txt).performClick();
        final ModelDetailActivity page = DeviceTestSupport.next(devices, ModelDetailActivity.class);
        waitFor(() -> page.findViewById(R.id.iv_left) != null);
        page.findViewById(R.id.iv_left).performClick();
        assertTrue(page.isFinishing());
        assertEquals(null, shadowOf(page).getNextStartedActivity());
    }

    /** A promotion's notification opened on its shop page: the centre counts the promotion read. */
    @Test
    public void aPromotionOpenedFromItsNotificationIsReadInTheCentre() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject promotion = server.store().list("messages").getJSONObject(3);
        assertEquals("03", promotion.getString("msg_type"));
        Bundle extras = new Bundle();
        extras.putString(JPushInterface.EXTRA_EXTRA, new JSONObject().put("data", new JSONObject().put("msg_type", "03")
                .put("msg_id", promotion.getString("msg_id")).put("url", "https://m.vendor.example/product/1001.html").toString()).toString());
        for (String action : new String[] {JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.ACTION_NOTIFICATION_OPENED}) {
            app.sendBroadcast(new Intent(action).putExtras(extras).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent pushed = shadowOf(app).getNextStartedActivity();
        assertEquals(com.jd.smart.activity.SmartShopActivity.class.getName(), pushed.getComponent().getClassName());
        Robolectric.buildActivity(com.jd.smart.activity.SmartShopActivity.class, pushed).setup();
        for (int i = 0; i < 400 && !promotion.optBoolean("readed"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(0, unread(openCentre(), 3));
    }

    @Test
    public void centreOpenedOfflineShowsItsRowsWhenThePollReachesTheBackendAgain() throws Exception {
        MainFragmentActivity main = main();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.on("/f/service/checkNewMsgV2", request -> Reply.text(503, ""));
        main.findViewById(R.id.iv_right2).performClick();
        ActivityController<MsgCenterUI> shown = Robolectric.buildActivity(MsgCenterUI.class,
                shadowOf(main).getNextStartedActivity()).setup();
        final MsgCenterUI centre = shown.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, centre.getPromptLayout().getVisibility());
        // the network is back: the next 10 s poll brings the rows
        new MessageRoutes().register(server);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        for (int i = 0; i < 60 && centre.getMsgAdapter().getCount() != 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(250);
        }
        assertEquals(4, centre.getMsgAdapter().getCount());
        assertEquals(View.GONE, centre.getPromptLayout().getVisibility());
        assertEquals(View.VISIBLE, centre.getListView().getVisibility());
        // its poll stops as the centre is left
        shown.pause().stop().destroy();
    }
}
