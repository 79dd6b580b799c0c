package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.Store;

import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The device settings, reached from the device page's "more" button. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @After
    public void leavePages() throws Exception {
        DeviceTestSupport.leavePages();
    }

    @Test
    public void deviceLogoOpensTheDeviceAttributes() throws Exception {
        DeviceTestSupport.signIn();
        DeviceSettingActivity settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("1001"));
        assertEquals("台灯", ((TextView) settings.findViewById(R.id.ads_name)).getText().toString());

        settings.findViewById(R.id.ads_logo).performClick();
        DevicePropertyActivity property = DeviceTestSupport.next(settings, DevicePropertyActivity.class);
        final ListView list = (ListView) property.findViewById(R.id.propertylist);
        assertTrue("no attributes listed", DeviceTestSupport.waitFor(() -> list.getAdapter() != null, 15000));
        assertEquals("设备ID", ((com.jd.smart.model.NameValue) list.getAdapter().getItem(0)).name);
        assertEquals("dev1001", ((com.jd.smart.model.NameValue) list.getAdapter().getItem(0)).value);
        // the value stands at the row's right, not over its name
        assertTrue(DeviceTestSupport.waitFor(() -> list.getChildCount() > 0, 15000));
        View row = list.getChildAt(0);
        assertTrue(row.findViewById(R.id.txt_2).getLeft() >= row.findViewById(R.id.txt_1).getRight());
        // and the row keeps its height
        assertEquals(48, row.getHeight());
    }

    @Test
    public void subDeviceIsTakenOutOfTheDeviceList() throws Exception {
        DeviceTestSupport.signIn();
        Store store = BackendServer.start().store();
        synchronized (store) {
            // a lamp bound under the user's gateway, shown in the device list
            JSONObject lamp = new JSONObject(DeviceTestSupport.device("1001").toString());
            store.list("user_devices").put(lamp.put("feed_id", "1051").put("device_id", "dev1051").put("device_name", "网关灯")
                    .put("main_sub_type", 2).put("sub_display_in_list", 1));
        }
        DeviceSettingActivity settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("1051"));
        android.widget.CheckBox show = (android.widget.CheckBox) settings.findViewById(R.id.layout8).findViewById(R.id.cb_show);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout8).getVisibility());
        assertTrue(show.isChecked());
        // the page sends the shown state as it opens, under its spinner: that answer is in before the user unticks
        assertTrue(DeviceTestSupport.waitFor(() -> !JDBaseActivity.isLoadingShowing(settings) && Thread.getAllStackTraces().keySet()
                .stream().noneMatch(t -> t.getName().startsWith("http-") && t.getState() == Thread.State.RUNNABLE), 15000));

        show.performClick();
        assertTrue("the sub-device is still shown", DeviceTestSupport.waitFor(
                () -> DeviceTestSupport.device("1051").optInt("sub_display_in_list", 1) == 0, 10000));
        final MyDeviceActivity list = org.robolectric.Robolectric.buildActivity(MyDeviceActivity.class).setup().get();
        assertTrue("the device list did not arrive", DeviceTestSupport.waitFor(() -> list.adapter.getCount() > 0, 15000));
        for (int i = 0; i < list.adapter.getCount(); i++) {
            assertTrue("the hidden sub-device is listed", !"1051".equals(list.adapter.getItem(i).getFeed_id()));
        }
    }

    @Test
    public void ownDeviceIsSharedWithAQrCode() throws Exception {
        DeviceTestSupport.signIn();
        DeviceSettingActivity settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("1001"));
        View shareRow = settings.findViewById(R.id.layout2);
        assertEquals(View.VISIBLE, shareRow.getVisibility());

        shareRow.performClick();
        DeviceShareInfoActivity info = DeviceTestSupport.next(settings, DeviceShareInfoActivity.class);
        assertEquals("还没有共享给其他人", ((TextView) info.findViewById(R.id.tv_share_count)).getText().toString());
        info.findViewById(R.id.btn_share).performClick();
        final DeviceShareActivity share = DeviceTestSupport.next(info, DeviceShareActivity.class);
        assertTrue("no share QR code", DeviceTestSupport.waitFor(() -> share.qrBitmap != null, 15000));
        assertEquals("二维码24小时内有效", share.expireDesc.getText().toString());

        // left, the share page hands its count back to the settings, which take it in
        info.findViewById(R.id.iv_left).performClick();
        shadowOf(settings).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertEquals("已分享0人", settings.shareCountView.getText().toString());
    }

    @Test
    public void renamedDeviceIsSharedUnderItsNewName() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            JSONObject lamp = new JSONObject(DeviceTestSupport.device("1001").toString());
            BackendServer.start().store().list("user_devices").put(lamp.put("feed_id", "8250").put("device_id", "dev8250")
                    .put("device_name", "epb台灯"));
        }
        final ModelDetailActivity page = DeviceTestSupport.openDevicePage("8250");
        // a long name keeps to one line clear of the back button
        TextView name = (TextView) page.findViewById(R.id.device_name);
        assertTrue(name.getMaxLines() == 1 && ((android.view.ViewGroup.MarginLayoutParams) name.getLayoutParams()).leftMargin >= page.findViewById(R.id.iv_left).getWidth());
        DeviceSettingActivity settings = DeviceTestSupport.openSettings(page);
        settings.findViewById(R.id.ads_edit_name).performClick();
        final DeviceDataEditActivity edit = DeviceTestSupport.next(settings, DeviceDataEditActivity.class);
        ((TextView) edit.findViewById(R.id.et_device_name)).setText("epb书房灯");
        edit.findViewById(R.id.btn_cancel).performClick();
        assertTrue("the name was not saved", DeviceTestSupport.waitFor(edit::isFinishing, 15000));
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("epb书房灯", ((TextView) settings.findViewById(R.id.ads_name)).getText().toString());
        // a name up to the rename limit leaves room for the arrow after it
        assertTrue(((android.widget.LinearLayout.LayoutParams) settings.findViewById(R.id.ads_name).getLayoutParams()).weight > 0);
        assertEquals("epb书房灯", DeviceTestSupport.device("8250").getString("device_name"));

        settings.findViewById(R.id.layout2).performClick();
        DeviceShareInfoActivity info = DeviceTestSupport.next(settings, DeviceShareInfoActivity.class);
        assertEquals("epb书房灯", ((TextView) info.findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void renamePagesBackAndClearButtonsAreThere() throws Exception {
        DeviceTestSupport.signIn();
        DeviceSettingActivity settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("1001"));
        settings.findViewById(R.id.ads_edit_name).performClick();
        DeviceDataEditActivity edit = DeviceTestSupport.next(settings, DeviceDataEditActivity.class);
        ImageView clear = (ImageView) edit.findViewById(R.id.clean_txt);
        ImageView back = (ImageView) edit.findViewById(R.id.iv_left);
        assertNotNull(clear.getDrawable());
        assertNotNull(back.getDrawable());
        clear.performClick();
        assertEquals("", ((TextView) edit.findViewById(R.id.et_device_name)).getText().toString());
        back.performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void deviceSharedToTheUserIsGivenUp() throws Exception {
        DeviceTestSupport.signIn();
        synchronized (BackendServer.start().store()) {
            // a lamp someone shared to the user
            JSONObject lamp = new JSONObject(DeviceTestSupport.device("1001").toString());
            BackendServer.start().store().list("user_devices").put(lamp.put("feed_id", "1031").put("device_id", "dev1031").put("is_shared", "0"));
        }
        final DeviceSettingActivity settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("1031"));
        assertEquals("放弃当前共享", settings.unbindButton.getText().toString());

        settings.unbindButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue("the share was not given up", DeviceTestSupport.waitFor(() -> settings.isFinishing(), 15000));
        assertNull(DeviceTestSupport.device("1031"));
        assertEquals(102, shadowOf(settings).getResultCode());
    }

    @Test
    public void deletingADeviceWithTimersUnbindsIt() throws Exception {
        DeviceTestSupport.signIn();
        Store store = BackendServer.start().store();
        synchronized (store) {
            // a second lamp of the user's, with a timer on it
            JSONObject lamp = new JSONObject(DeviceTestSupport.device("1001").toString());
            store.list("user_devices").put(lamp.put("feed_id", "1011").put("device_id", "dev1011").put("device_name", "卧室灯"));
            store.list("timers").put(new JSONObject().put("task_id", "t1011")
                    .put("task_express", new JSONArray().put(new JSONObject().put("feed_id", "1011"))));
            // and a linkage rule it triggers
            store.list("ifttt").put(new JSONObject().put("ifttt_id", "r1011").put("name", "开灯")
                    .put("trigger", new JSONArray().put(new JSONObject().put("feed_id", "1011"))));
        }
        ModelDetailActivity page = DeviceTestSupport.openDevicePage("1011");
        final DeviceSettingActivity settings = DeviceTestSupport.openSettings(page);

        // the lamp still has a timer, so the user is asked first: cancelled, the lamp stays
        settings.findViewById(R.id.btn_unbind).performClick();
        PromptDialog timerPrompt = nextPrompt(null, d -> TIMER_PROMPT.equals(d.title));
        timerPrompt.findViewById(R.id.cancel).performClick();
        assertFalse(timerPrompt.isShowing());
        assertNotNull(DeviceTestSupport.device("1011"));
        // confirmed, the unbind goes on, and the backend asks to confirm that the rule goes too:
        // cancelled, the lamp stays; asked again and confirmed, it goes
        for (int id : new int[] {R.id.cancel, R.id.confirm}) {
            settings.findViewById(R.id.btn_unbind).performClick();
            timerPrompt = nextPrompt(timerPrompt, d -> TIMER_PROMPT.equals(d.title));
            timerPrompt.findViewById(R.id.confirm).performClick();
            nextPrompt(timerPrompt, d -> "删除设备后，该设备参与的设备互联也会被删除".equals(d.message)).findViewById(id).performClick();
            if (id == R.id.cancel) {
                DeviceTestSupport.waitFor(() -> settings.isFinishing(), 1000);
                assertNotNull("the lamp was deleted though the prompt was cancelled", DeviceTestSupport.device("1011"));
            }
        }
        assertTrue("the settings did not close", DeviceTestSupport.waitFor(() -> settings.isFinishing(), 15000));
        assertNull(DeviceTestSupport.device("1011"));
        // the rule it triggers is gone (an earlier test's rules may stay)
        assertFalse(BackendServer.start().store().list("ifttt").toString().contains("r1011"));
        assertEquals(102, shadowOf(settings).getResultCode());

        // back on the device page: a deleted device's page closes too
        shadowOf(page).receiveResult(settings.getIntent(), 102, shadowOf(settings).getResultIntent());
        assertTrue(page.isFinishing());
    }

    /** The prompt TimedTaskCheckHandler shows for a device that still has timed tasks, as it stands there. */
    static final String TIMER_PROMPT = "\u60a8\u7684\u8bbe\u5907\u5c1a\u6709\u5b9a\u65f6\u4efb\u52a1\uff0c\u5efa\u8bae\u6e05\u9664\u5b9a\u65f6\u4efb\u52a1\u540e\u518d\u5220\u9664\u8bbe\u5907";

    /** The next prompt shown after earlier that which accepts. */
    static PromptDialog nextPrompt(final Dialog earlier, final Predicate<PromptDialog> which) throws InterruptedException {
        assertTrue("no prompt", DeviceTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != earlier
                && ShadowDialog.getLatestDialog() instanceof PromptDialog && which.test((PromptDialog) ShadowDialog.getLatestDialog()), 15000));
        return (PromptDialog) ShadowDialog.getLatestDialog();
    }
}
