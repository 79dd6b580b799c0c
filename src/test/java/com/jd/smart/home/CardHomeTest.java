package com.jd.smart.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.DeviceSettingActivity;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.HealthDetailsActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.MyDeviceActivity;
import com.jd.smart.activity.OwnerCenterUI;
import com.jd.smart.activity.UsageRecordUI;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.VideoPlayerActivity;
import com.jd.smart.dynamiclayout.view.html.WebViewJavascriptBridge;
import com.jd.smart.fragment.detail.HtmlDetailFragment;
import com.jd.smart.activity.ble.BleDetailActivity;
import com.jd.smart.activity.device_connect.DeviceConnectActivity;
import com.jd.smart.activity.scene.SceneListUI;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.home.CardCell;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.utils.AsyncTaskCompat;
import com.jd.smart.stub.CardRoutes;
import com.jd.smart.stub.HealthRoutes;
import com.jd.smart.stub.MessageRoutes;
import com.jd.smart.stub.Reply;
import com.jd.smart.stub.Store;
import com.jd.smart.view.PullToRefreshDragListView;
import com.jd.smart.view.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.weltetia.cloud.jbox.DriveScreens;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The main screen's home tab, the card home (fragment.TabMainFragment with home.CardHomeView and the drawer
 * home.HomeDrawerView): the signed-in user's cards come from the backend's listCards; a tap opens
 * the device; a card dragged to another place keeps its place on the backend; a card is deleted
 * after the user confirms; the drawer's entries open their pages; a user without devices is
 * recommended products, each row with its own picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CardHomeTest {

    @Before
    public void freshBackend() {
        BackendServer.start().store().clear();
        DeviceTestSupport.signIn();
    }

    /** The device pages these tests opened are left; what they changed (a renamed device, moved cards) is not left to other tests. */
    @After
    public void leaveBackendFresh() throws Exception {
        DeviceTestSupport.leavePages();
        BackendServer.start().store().clear();
    }

    /** The card home as the user sees it: its host, card list and cards. */
    static class Home {
        ActivityController<MainFragmentActivity> controller;
        MainFragmentActivity host;
        DragSortListView listView;

        CardListAdapter cards() {
            return (CardListAdapter) listView.getInputAdapter();
        }
    }

    static Home open() throws InterruptedException {
        final Home home = new Home();
        home.controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        home.host = home.controller.get();
        home.listView = ((PullToRefreshDragListView) home.host.findViewById(R.id.refresh_drag_list_view)).getRefreshableView();
        assertTrue("the backend's cards are not listed", DeviceTestSupport.waitFor(
                () -> names(home).size() >= 2 && home.listView.getChildCount() >= 2, 15000));
        return home;
    }

    static List<String> names(Home home) {
        List<String> names = new ArrayList<String>();
        for (CardCell card : home.cards().getCards()) {
            names.add(card.getCard_name());
        }
        return names;
    }

    /** The names of the cards the backend keeps, in its order. */
    static List<String> backendOrder() throws Exception {
        JSONArray kept = (JSONArray) BackendServer.start().store().get("home_cards");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < kept.length(); i++) {
            names.add(DeviceTestSupport.device(kept.getJSONObject(i).getString("relative_id")).getString("device_name"));
        }
        return names;
    }

    /** A long press on row from, then the finger moves onto row to and lifts, as the user drags. */
    static void drag(DragSortListView list, int from, int to) {
        View row = list.getChildAt(from);
        list.getOnItemLongClickListener().onItemLongClick(list, row, from, from);
        View target = list.getChildAt(to);
        int y = target.getTop() + target.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void cardsFromTheBackendAreListedAndOpen() throws Exception {
        // a device waiting to be added is offered in a popup
        BackendServer.start().store().put("wait_devices", new JSONArray().put(new JSONObject().put("id", 1)
                .put("product_uuid", "JDW113").put("name", "智能插座").put("product_model", "插座")));
        Home home = open();
        assertTrue("no popup", DeviceTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 10000));
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("智能插座", ((TextView) popup.getContentView().findViewById(R.id.last_un_add_device_name)).getText().toString());
        assertEquals("台灯", name(home, 0));
        assertEquals("空气净化器", name(home, 1));
        assertEquals(View.VISIBLE, home.listView.getVisibility());

        home.listView.performItemClick(home.listView.getChildAt(0), 0, 0);
        Intent opened = shadowOf(home.host).getNextStartedActivity();
        assertEquals(ModelDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1001", opened.getStringExtra("feed_id"));
    }

    @Test
    public void waitingDevicePopupClosedWithBackGivesTheStatusBarBack() throws Exception {
        BackendServer.start().store().put("wait_devices", new JSONArray().put(new JSONObject().put("id", 7900)
                .put("product_uuid", "JDW113").put("name", "clc插座").put("product_model", "插座")));
        Home home = open();
        assertTrue("no popup", DeviceTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing(), 10000));
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View popupRoot = popup.getContentView().getRootView();
        popupRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        popupRoot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        assertEquals("the main screen stays full screen", 0,
                home.host.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void draggedCardKeepsItsPlace() throws Exception {
        Home home = open();
        drag(home.listView, 1, 0);
        assertEquals("空气净化器", names(home).get(0));
        assertTrue("the new order did not reach the backend", DeviceTestSupport.waitFor(() -> {
            try {
                return backendOrder().get(0).equals("空气净化器");
            } catch (Exception e) {
                return false;
            }
        }, 10000));

        Home again = open();
        assertEquals("空气净化器", names(again).get(0));
        assertEquals("台灯", names(again).get(1));
    }

    @Test
    public void cardDraggedSidewaysStaysOnTheHome() throws Exception {
        Home home = open();
        View row = home.listView.getChildAt(1);
        home.listView.getOnItemLongClickListener().onItemLongClick(home.listView, row, 1, 1);
        int x = home.listView.getWidth() - 10, y = row.getTop() + row.getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        home.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        home.listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(java.util.Arrays.asList("台灯", "空气净化器"), names(home));
    }

    @Test
    public void cardsAreReorderedAfterADeviceWithACardIsDeleted() throws Exception {
        Store store = BackendServer.start().store();
        for (String feed : new String[] {"1001", "1002", "1003"}) {
            store.list("home_cards").put(new JSONObject().put("card_id", (int) store.nextId("home_card")).put("card_type", 0).put("relative_id", feed));
        }
        final DeviceSettingActivity settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("1001"));
        settings.findViewById(R.id.btn_unbind).performClick();
        assertTrue("the lamp was not deleted", DeviceTestSupport.waitFor(() -> settings.isFinishing(), 15000));

        Home home = open();
        drag(home.listView, 1, 0);
        assertTrue("the new order did not reach the backend", DeviceTestSupport.waitFor(() -> {
            try {
                return backendOrder().get(0).equals("客厅摄像头");
            } catch (Exception e) {
                return false;
            }
        }, 10000));
    }

    @Test
    public void cardIsDeletedAfterConfirming() throws Exception {
        Home home = open();
        home.listView.getOnItemLongClickListener().onItemLongClick(home.listView, home.listView.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        View delete = home.listView.getChildAt(0).findViewById(R.id.tv_card_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PromptDialog);
        ((PromptDialog) dialog).getConfirmView().performClick();
        assertTrue("the card was not deleted", DeviceTestSupport.waitFor(
                () -> names(home).size() == 1 && !home.cards().isEditMode(), 10000));
        assertEquals("空气净化器", names(home).get(0));
        assertEquals(1, backendOrder().size());
    }

    @Test
    public void theLastCardDeletedLeavesTheEmptyHomeWithoutTheCardGuide() throws Exception {
        Home home = open();
        assertEquals(View.VISIBLE, home.host.findViewById(R.id.layout_guide).getVisibility());
        for (int left = 1; left >= 0; left--) {
            home.listView.getOnItemLongClickListener().onItemLongClick(home.listView, home.listView.getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            home.listView.getChildAt(0).findViewById(R.id.tv_card_delete).performClick();
            ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
            final int size = left;
            assertTrue("the card was not deleted", DeviceTestSupport.waitFor(() -> names(home).size() == size, 10000));
        }
        // as on a home opened without cards: the notice, and no guide about cards over it
        assertEquals(View.VISIBLE, home.host.findViewById(R.id.layout_no_card).getVisibility());
        assertEquals(View.GONE, home.host.findViewById(R.id.layout_guide).getVisibility());
    }

    @Test
    public void deviceAddedFromMyDevicesShowsAsACard() throws Exception {
        Home home = open();
        DragSortListView list = myDevicesWithRowSelected(home, 2, null);
        assertEquals("https://web.example/img/p1003.png", ((DevDetailModel) list.getItemAtPosition(2)).getC_img_url());
        list.getChildAt(2).findViewById(R.id.iv_add).performClick();
        assertTrue("the card was not added", DeviceTestSupport.waitFor(
                () -> "已成功添加设备卡片，请到首页查看".equals(ShadowToast.getTextOfLatestToast()), 10000));

        final Home again = open();
        assertTrue(DeviceTestSupport.waitFor(() -> names(again).contains("客厅摄像头"), 10000));
        assertEquals(3, backendOrder().size());
        // opened again, My devices shows the device as added once the server's list replaces the cached one
        final DragSortListView reopened = myDevicesWithRowSelected(again, 2, "1");
        assertEquals(View.VISIBLE, reopened.getChildAt(2).findViewById(R.id.tv_added).getVisibility());
        assertEquals(View.GONE, reopened.getChildAt(2).findViewById(R.id.iv_add).getVisibility());
    }

    /**
     * My devices opened from the drawer, once it lists the three devices (with the row's card status,
     * when one is given, so a later list does not clear the selection), with row long-pressed.
     */
    static DragSortListView myDevicesWithRowSelected(Home home, int row, String cardStatus) throws InterruptedException {
        home.host.findViewById(R.id.layout_device).performClick();
        Intent intent = shadowOf(home.host).getNextStartedActivity();
        final MyDeviceActivity devices = Robolectric.buildActivity(MyDeviceActivity.class, intent).setup().get();
        final DragSortListView list = (DragSortListView) devices.findViewById(R.id.list_view);
        assertTrue(DeviceTestSupport.waitFor(() -> list.getChildCount() == 3 && (cardStatus == null
                || cardStatus.equals(((DevDetailModel) list.getItemAtPosition(row)).getCard_set_status())), 15000));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    static String name(Home home, int row) {
        return ((TextView) home.listView.getChildAt(row).findViewById(R.id.tv_card_name)).getText().toString();
    }

    static String state(Home home, int row) {
        return ((TextView) home.listView.getChildAt(row).findViewById(R.id.tv_card_state)).getText().toString();
    }

    @Test
    public void cardSwitchControlsTheDevice() throws Exception {
        final Home home = open();
        assertEquals("在线  已关闭", state(home, 0));
        home.listView.getChildAt(0).findViewById(R.id.tv_card_switch).performClick();
        assertTrue("the switch did not reach the device", DeviceTestSupport.waitFor(
                () -> "1".equals(DeviceTestSupport.stream("1001", "power")) && state(home, 0).equals("在线  已开启"), 10000));
    }

    @Test
    public void cardSwitchControlIsInTheUsageRecord() throws Exception {
        final Home home = open();
        home.listView.getChildAt(0).findViewById(R.id.tv_card_switch).performClick();
        assertTrue("the switch did not reach the device", DeviceTestSupport.waitFor(
                () -> state(home, 0).equals("在线  已开启"), 10000));
        // the usage record, opened from the drawer's user centre
        home.host.findViewById(R.id.layout_user).performClick();
        OwnerCenterUI centre = DeviceTestSupport.next(home.host, OwnerCenterUI.class);
        centre.findViewById(R.id.use_record).performClick();
        final UsageRecordUI record = DeviceTestSupport.next(centre, UsageRecordUI.class);
        assertTrue("the control is not in the usage record", DeviceTestSupport.waitFor(() -> record.findViewById(R.id.ur_operation) != null, 10000));
        assertEquals("台灯", ((TextView) record.findViewById(R.id.ur_device)).getText().toString());
        assertEquals("打开", ((TextView) record.findViewById(R.id.ur_operation)).getText().toString());
    }

    @Test
    public void pushedStateShowsOnTheCard() throws Exception {
        final Home home = open();
        // the device status socket's message, as DeviceService passes it on
        String message = "{\"code\":\"snapshot\",\"body\":{\"feed_id\":\"1002\",\"data\":{\"result\":"
                + "{\"status\":\"0\",\"streams\":[{\"stream_id\":\"power\",\"current_value\":\"0\"}]}}}}";
        LocalBroadcastManager.getInstance(home.host).sendBroadcast(new Intent("message_ACTION").putExtra("snapshot", message));
        assertTrue(DeviceTestSupport.waitFor(() -> state(home, 1).equals("离线  已关闭"), 5000));
    }

    @Test
    public void drawerEntriesOpenTheirPages() throws Exception {
        Home home = open();
        MainFragmentActivity host = home.host;
        Object[][] entries = {{R.id.layout_device, MyDeviceActivity.class}, {R.id.layout_scene, SceneListUI.class},
                {R.id.layout_ifttt, DeviceConnectActivity.class}};
        for (Object[] entry : entries) {
            View view = host.findViewById((Integer) entry[0]);
            assertNotNull(view);
            view.performClick();
            Intent opened = shadowOf(host).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void backClosesTheOpenDrawerAndKeepsTheMainScreen() throws Exception {
        Home home = open();
        DrawerLayout drawer = (DrawerLayout) home.host.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        home.host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("Back with the drawer open closed the app", home.host.isFinishing());
        for (int i = 0; i < 60 && drawer.isDrawerVisible(Gravity.START); i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void unreadAlarmsShowAndPullToRefreshReloads() throws Exception {
        // the two unread device messages the message stand-in holds, on a phone set to Persian too
        java.util.Locale phone = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("fa", "IR"));
        final Home home;
        try {
            home = open();
            final TextView alarms = (TextView) home.host.findViewById(R.id.tv_msg_word);
            assertTrue(DeviceTestSupport.waitFor(() -> "您有2个未读的报警消息".equals(alarms.getText().toString()), 10000));
        } finally {
            java.util.Locale.setDefault(phone);
        }
        assertEquals(View.VISIBLE, home.host.findViewById(R.id.iv_msg_dot).getVisibility());

        // renamed on another phone: shown after the user pulls the list down
        DeviceTestSupport.device("1001").put("device_name", "卧室台灯");
        ((PullToRefreshDragListView) home.host.findViewById(R.id.refresh_drag_list_view)).setRefreshing();
        assertTrue(DeviceTestSupport.waitFor(() -> "卧室台灯".equals(name(home, 0)), 10000));
    }

    @Test
    public void eachKindOfCardOpensItsPage() throws Exception {
        Store store = BackendServer.start().store();
        DeviceTestSupport.device("1001");
        String meter = HealthRoutes.bind(store, "BPM001", "01EEDDCCBBAA").getString("feed_id");
        store.list("user_devices").put(new JSONObject().put("feed_id", "2001").put("device_name", "蓝牙手环")
                .put("product_uuid", "LINK01").put("cid", "ble").put("status", "1").put("streams", new JSONArray())
                .put("ble_protocol", "2.0").put("deviceId_ble", "51EEDDCCBBAA"));
        store.object("user_detail").put("sex", "1").put("birthday", "1990-01-01").put("height", "1.75")
                .put("weight", "70").put("labor_type", "1").put("sport_steps_goal", "10000");
        store.list("scenes").put(new JSONObject().put("id", "6550").put("name", "回家"));
        String[] feeds = {"1002", "1003", meter, "2001", "6550"};
        for (int i = 0; i < feeds.length; i++) {
            store.list("home_cards").put(new JSONObject().put("card_id", i + 1).put("card_type", i == 4 ? 101 : 0).put("relative_id", feeds[i]));
        }
        final Home home = open();
        assertTrue(DeviceTestSupport.waitFor(() -> names(home).size() == 5, 10000));
        Class<?>[] pages = {ModelDetailActivity.class, VideoPlayerActivity.class, HealthDetailsActivity.class, BleDetailActivity.class,
                com.jd.smart.activity.scene.SceneDeviceDetailUI.class};
        for (int i = 0; i < pages.length; i++) {
            home.listView.performItemClick(home.listView.getChildAt(i), i, i);
            final Intent[] opened = new Intent[1];
            assertTrue(pages[i].getSimpleName(), DeviceTestSupport.waitFor(
                    () -> (opened[0] = shadowOf(home.host).getNextStartedActivity()) != null, 10000));
            assertEquals(pages[i].getName(), opened[0].getComponent().getClassName());
            assertEquals(feeds[i], i == 2 ? ((com.jd.smart.model.dev.DevDetailModel) opened[0].getSerializableExtra("devdetailmodel"))
                    .getFeed_id() : opened[0].getStringExtra(i == 4 ? "id" : "feed_id"));
        }
    }

    @Test
    public void webPageCardOpensItsPageWhoseScriptControlsTheDevice() throws Exception {
        Home home = open();
        home.listView.performItemClick(home.listView.getChildAt(1), 1, 1);
        final ModelDetailActivity page = DeviceTestSupport.next(home.host, ModelDetailActivity.class);
        assertTrue("the web page was not loaded", DeviceTestSupport.waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.detail_container) instanceof HtmlDetailFragment
                && bridge(page) != null, 15000));
        final WebView web = DeviceTestSupport.find(page.getWindow().getDecorView(), WebView.class);

        // what the page's script does: the bridge's controlDevice with a reply callback
        bridge(page)._handleMessageFromJs("{\"type\":\"controlDevice\",\"data\":\"[{\\\"stream_id\\\":\\\"mode\\\",\\\"current_value\\\":\\\"2\\\"}]\"}",
                null, null, "cb_7", null);
        assertTrue("the command did not reach the device", DeviceTestSupport.waitFor(
                () -> "2".equals(DeviceTestSupport.stream("1002", "mode")), 10000));
        assertTrue("no reply to the page", DeviceTestSupport.waitFor(
                () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("cb_7"), 10000));
        String control = shadowOf(web).getLastLoadedUrl();
        assertTrue(control, control.matches("(?s).*\\bmode\\W[^}]*\\bcurrent_value\\W+2\\W.*"));

        // the page reads the device's state back: its snapshot has the new mode
        bridge(page)._handleMessageFromJs("{\"type\":\"getSnapshot\"}", null, null, "cb_9", null);
        assertTrue("no reply to the snapshot", DeviceTestSupport.waitFor(
                () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("cb_9"), 10000));
        String snapshot = shadowOf(web).getLastLoadedUrl();
        assertTrue(snapshot, snapshot.matches("(?s).*\\bmode\\W[^}]*\\bcurrent_value\\W+2\\W.*"));

        // a link of the page opens in a page of its own
        bridge(page)._handleMessageFromJs("{\"type\":\"openUrl\",\"url\":\"https://web.example/h5/filter.html\"}", null, null, null, null);
        final Intent[] link = new Intent[1];
        assertTrue(DeviceTestSupport.waitFor(() -> (link[0] = shadowOf(page).getNextStartedActivity()) != null, 10000));
        assertEquals(com.jd.smart.dynamiclayout.view.html.ModelDetailHtml5Activity.class.getName(), link[0].getComponent().getClassName());
        assertEquals("https://web.example/h5/filter.html", link[0].getStringExtra("url"));

        // its GET through the bridge: the reply carries the body under "data"
        bridge(page)._handleMessageFromJs("{\"type\":\"get\",\"url\":\"https://gateway.example/c/service/getConfigItems\"}",
                null, null, "cb_8", null);
        assertTrue("no reply to the GET", DeviceTestSupport.waitFor(
                () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("cb_8"), 10000));
        String reply = shadowOf(web).getLastLoadedUrl();
        assertTrue(reply, reply.matches("(?s).*\\bdata\\W*:.*") && reply.contains("legal_url"));
    }

    @Test
    public void recommendedProductWithoutPictureShowsNoOtherProductsPicture() throws Exception {
        // a user without devices is recommended products; the first has its picture
        Store store = BackendServer.start().store();
        store.put("user_devices_seeded", Boolean.TRUE);
        store.put("user_devices", new JSONArray());
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        final ListView skus = (ListView) main.get().findViewById(R.id.sku_list_view);
        assertTrue("no recommendation with its picture", DeviceTestSupport.waitFor(
                () -> "智能插座".equals(skuName(skus)) && skuIcon(skus) instanceof BitmapDrawable, 15000));
        Bitmap picture = ((BitmapDrawable) skuIcon(skus)).getBitmap();

        // the next times the home shows, the first product recommended has no picture (the first
        // answer is also kept as the home's cache, which the next showing reads too)
        store.put("recommend_skus", new JSONArray().put(new JSONObject().put("sku_name", "hsc无图商品")
                .put("sku_price", "¥65.00").put("sku_desc", "").put("url", "https://item.shop.example/6500.html")));
        main.pause().stop().restart().start().resume();
        assertTrue(DeviceTestSupport.waitFor(() -> "hsc无图商品".equals(skuName(skus)), 15000));
        main.pause().stop().restart().start().resume();
        assertTrue(DeviceTestSupport.waitFor(() -> "hsc无图商品".equals(skuName(skus)), 15000));
        Drawable icon = skuIcon(skus);
        assertFalse("the row shows the picture of the product it showed before",
                icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap().sameAs(picture));
    }

    @Test
    public void everyRecommendedProductHasItsRow() throws Exception {
        Store store = BackendServer.start().store();
        store.put("user_devices_seeded", Boolean.TRUE);
        store.put("user_devices", new JSONArray());
        JSONArray five = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            five.put(new JSONObject().put("sku_name", "hsc商品" + i).put("sku_price", "¥1.00").put("sku_desc", ""));
        }
        store.put("recommend_skus", five);
        ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        final ListView skus = (ListView) main.get().findViewById(R.id.sku_list_view);
        assertTrue(DeviceTestSupport.waitFor(() -> skus.getAdapter().getCount() == 5 && skuName(skus) != null, 15000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the last recommendations have no row", 5, skus.getChildCount());
    }

    /** The drawer's counts from the server are not covered by the cached ones read before the answer (held by the cache's lock). */
    @Test
    public void cachedDrawerCountsLandingAfterTheServersStandBack() throws Exception {
        final Home home = open();
        final TextView scenes = (TextView) home.host.findViewById(R.id.tv_scene_count);
        assertTrue(DeviceTestSupport.waitFor(() -> "0".equals(scenes.getText().toString()), 15000));
        File dir = new File(home.host.getCacheDir(), "objects");
        java.util.Map<File, byte[]> read = new java.util.HashMap<File, byte[]>();
        for (File f : dir.listFiles()) {
            read.put(f, java.nio.file.Files.readAllBytes(f.toPath()));
        }
        BackendServer.start().store().list("scenes").put(new JSONObject().put("id", "6550").put("name", "hsc场景"));
        java.lang.reflect.Field lock = com.jd.smart.fragment.TabMainFragment.class.getDeclaredField("syncLock");
        lock.setAccessible(true);
        synchronized (lock.get(null)) {
            home.controller.pause().stop().restart().start().resume();
            assertTrue(DeviceTestSupport.waitFor(() -> "1".equals(scenes.getText().toString()), 15000));
            for (java.util.Map.Entry<File, byte[]> e : read.entrySet()) {
                java.nio.file.Files.write(e.getKey().toPath(), e.getValue());
            }
        }
        // the cache's reader has run and posted what it read
        assertTrue(DeviceTestSupport.waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) AsyncTaskCompat.threadPool).getActiveCount() == 0, 10000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", scenes.getText().toString());
    }

    @Test
    public void sceneCardDraggedOntoADevicesRowShowsNoDevicePicture() throws Exception {
        Store store = BackendServer.start().store();
        store.list("scenes").put(new JSONObject().put("id", "6549").put("name", "hsc场景"));
        store.list("home_cards").put(new JSONObject().put("card_id", 1).put("card_type", 0).put("relative_id", "1001"))
                .put(new JSONObject().put("card_id", 6549).put("card_type", 101).put("relative_id", "6549"));
        final Home home = open();
        assertTrue("the lamp's picture is not shown", DeviceTestSupport.waitFor(() -> names(home).size() == 2
                && cardIcon(home, 0) instanceof BitmapDrawable, 15000));
        Bitmap lamp = ((BitmapDrawable) cardIcon(home, 0)).getBitmap();
        drag(home.listView, 1, 0);
        assertTrue(DeviceTestSupport.waitFor(() -> "hsc场景".equals(((TextView) home.listView.getChildAt(0)
                .findViewById(R.id.tv_card_name)).getText().toString()), 10000));
        Drawable icon = cardIcon(home, 0);
        assertFalse("the scene's row shows the lamp's picture",
                icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap().sameAs(lamp));
    }

    @Test
    public void theDrawerShowsTheUsersOwnPicture() throws Exception {
        final String picture = "https://web.example/img/p1002.png";
        BackendServer.start().store().put("user_info", new JSONObject().put("nickname", "hsc用户").put("photo_url", picture));
        Home home = open();
        final ImageView avatar = (ImageView) home.host.findViewById(R.id.drawer_view).findViewById(R.id.iv_avatar);
        assertTrue("the drawer shows another picture than the user's", DeviceTestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && MemoryCacheUtils.findCachedBitmapsForImageUri(picture, ImageLoader.getInstance().getMemoryCache())
                .contains(((BitmapDrawable) avatar.getDrawable()).getBitmap()), 15000));
    }

    static Drawable cardIcon(Home home, int row) {
        return ((ImageView) home.listView.getChildAt(row).findViewById(R.id.iv_card_icon)).getDrawable();
    }

    static String skuName(ListView skus) {
        View row = skus.getChildAt(0);
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    static Drawable skuIcon(ListView skus) {
        return ((ImageView) skus.getChildAt(0).findViewById(R.id.iv_icon)).getDrawable();
    }

    static WebViewJavascriptBridge bridge(ModelDetailActivity page) {
        WebView web = DeviceTestSupport.find(page.getWindow().getDecorView(), WebView.class);
        return web == null ? null : (WebViewJavascriptBridge) shadowOf(web).getJavascriptInterface("_WebViewJavascriptBridge");
    }

    @Test
    public void signedInAgainAfterTheSessionEndedOnTheHomeAPushChecksMessagesAsBefore() throws Exception {
        BackendServer server = BackendServer.start();
        final AtomicInteger checks = new AtomicInteger();
        server.on("/f/service/checkNewMsgV2", request -> {
            // the home's checks (a message centre left open by another test polls by POST)
            checks.addAndGet("GET".equals(request.method) ? 1 : 0);
            return Reply.ok(new JSONObject().put("list", new JSONArray()));
        });
        try {
            Home home = open();
            int before = pushChecks(home.host, checks);
            // the session ended on the backend: the pulled card list says so and the app asks for a new login
            server.on("/c/service/listCards", request -> Reply.error("-4", "tra会话过期"));
            ((PullToRefreshDragListView) home.host.findViewById(R.id.refresh_drag_list_view)).setRefreshing();
            final MainFragmentActivity ended = home.host;
            assertTrue(DeviceTestSupport.waitFor(() -> ended.isFinishing(), 10000));
            new CardRoutes().register(server);
            home.controller.pause().stop().destroy();

            DriveScreens.logIn("13900008601", "tra8601");
            assertEquals("one push checks the messages more often than before", before, pushChecks(open().host, checks));
        } finally {
            new CardRoutes().register(server);
            new MessageRoutes().register(server);
        }
    }

    /** How many message checks one push to the app brings. */
    static int pushChecks(MainFragmentActivity host, final AtomicInteger checks) throws InterruptedException {
        final int before = checks.get();
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("com.jd.smart.push.message.receiver"));
        DeviceTestSupport.waitFor(() -> checks.get() > before, 5000);
        // homes other tests left open check too: the count stands once a second brings no more
        int seen;
        do {
            seen = checks.get();
            DeviceTestSupport.waitFor(() -> false, 1000);
        } while (checks.get() != seen);
        return checks.get() - before;
    }
}
