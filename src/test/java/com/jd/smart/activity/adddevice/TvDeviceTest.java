package com.jd.smart.activity.adddevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.MyDeviceActivity;
import com.jd.smart.activity.VideoPlayerActivity;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.view.dslv.DragSortListView;
import com.zbar.lib.android.ScanFromHome;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TV and mobile-network devices: a TV that registered itself is bound once readyBind says so. */
@RunWith(RobolectricTestRunner.class)
public class TvDeviceTest {
    @Rule
    public final TestRule host = AddDeviceSupport.host();

    @Test
    public void tvThatRegisteredItselfIsBound() throws Exception {
        JSONArray ready = BackendServer.start().store().list("ready_devices");
        synchronized (BackendServer.start().store()) {
            ready.put("TV-READY-1");
        }
        // from the card home: the scan button, then the TV's code (product, token, device id)
        Intent intent = ScanFromHome.scan(ScanFromHome.open(),
                ScanFromHome.productCode("c=", "JDTV01" + "0123456789abcdef0123456789abcdef" + "TV-READY-1"), AddTVDeviceActivity.class);
        final AddTVDeviceActivity activity = Robolectric.buildActivity(AddTVDeviceActivity.class, intent).setup().get();
        Intent main = ScanFromHome.started(activity, MainFragmentActivity.class);
        assertNotNull(main);
        assertEquals(0, main.getIntExtra("index", -1));
        // the home it opens: 我的设备 lists the TV
        MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
        home.findViewById(R.id.layout_device).performClick();
        final ListAdapter rows = ((DragSortListView) DeviceTestSupport.next(home, MyDeviceActivity.class).findViewById(R.id.list_view)).getInputAdapter();
        AddDeviceSupport.waitFor(() -> {
            for (int i = 0; i < rows.getCount(); i++) {
                if ("TV-READY-1".equals(((DevDetailModel) rows.getItem(i)).getDevice_id())) {
                    return true;
                }
            }
            return false;
        }, 15);
    }

    @Test
    public void mobileNetworkDeviceIsBoundOnceReady() throws Exception {
        Intent intent = ScanFromHome.scan(ScanFromHome.open(),
                ScanFromHome.productCode("c=", "JDMN01" + "0123456789abcdef0123456789abcdef" + "MN-0001"), AddMobileNetDeviceActivity.class);
        final AddMobileNetDeviceActivity activity = Robolectric.buildActivity(AddMobileNetDeviceActivity.class, intent).setup().get();
        // the start button is on the screen, under the progress ring, also once the product's picture is shown
        AddDeviceSupport.waitFor(() -> ((android.widget.ImageView) activity.findViewById(R.id.riv_logo)).getWidth() > 1, 10);
        TextView start = (TextView) activity.findViewById(R.id.btn_config);
        start.requestRectangleOnScreen(new android.graphics.Rect(0, 0, start.getWidth(), start.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.getGlobalVisibleRect(new android.graphics.Rect()) && start.getHeight() >= start.getLineHeight());
        assertEquals(android.graphics.Color.WHITE, ((TextView) activity.findViewById(R.id.btn_config)).getCurrentTextColor());
        String atOpen = look(activity);
        activity.findViewById(R.id.btn_config).performClick();
        // not registered yet: the detection countdown runs and asks again, also once cancelled
        // and started over; cancelled, the page looks as it did when opened
        AddDeviceSupport.waitFor(() -> activity.countDownTimer != null, 10);
        activity.findViewById(R.id.btn_config).performClick();
        assertEquals(atOpen, look(activity));
        activity.findViewById(R.id.btn_config).performClick();
        AddDeviceSupport.waitFor(() -> activity.countDownTimer != null, 10);
        synchronized (BackendServer.start().store()) {
            BackendServer.start().store().list("ready_devices").put("MN-0001");
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        Intent main = ScanFromHome.started(activity, MainFragmentActivity.class);
        assertEquals(0, main.getIntExtra("index", -1));
        // the camera is in My devices under its product's category: tapped, it opens the video player
        MainFragmentActivity home = Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
        home.findViewById(R.id.layout_device).performClick();
        final MyDeviceActivity mine = DeviceTestSupport.next(home, MyDeviceActivity.class);
        final DragSortListView list = (DragSortListView) mine.findViewById(R.id.list_view);
        final int[] row = {-1};
        AddDeviceSupport.waitFor(() -> {
            for (int i = 0; i < list.getInputAdapter().getCount(); i++) {
                if ("MN-0001".equals(((DevDetailModel) list.getInputAdapter().getItem(i)).getDevice_id())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }, 15);
        mine.onItemClick(list, null, row[0] + list.getHeaderViewsCount(), 0);
        ScanFromHome.started(mine, VideoPlayerActivity.class);
    }

    private static String look(AddMobileNetDeviceActivity a) {
        TextView button = (TextView) a.findViewById(R.id.btn_config);
        android.graphics.drawable.Drawable bg = button.getBackground();
        return button.getText() + "|" + ((TextView) a.findViewById(R.id.tv_shuoming)).getText() + "|"
                + (bg instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) bg).getColor() : bg);
    }

    @Test
    public void mobileNetworkDeviceNotFoundInTimeSaysSo() throws Exception {
        Intent intent = ScanFromHome.scan(ScanFromHome.open(),
                ScanFromHome.productCode("c=", "JDMN01" + "0123456789abcdef0123456789abcdef" + "MN-LATE-1"), AddMobileNetDeviceActivity.class);
        final AddMobileNetDeviceActivity activity = Robolectric.buildActivity(AddMobileNetDeviceActivity.class, intent).setup().get();
        final ViewGroup failed = (ViewGroup) activity.findViewById(R.id.fail_layout);
        assertFalse(failed.isShown());
        activity.findViewById(R.id.btn_config).performClick();
        AddDeviceSupport.waitFor(() -> activity.countDownTimer != null, 10);
        // the detection's 180 seconds pass: its count gives way to the notice
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(181));
        AddDeviceSupport.waitFor(failed::isShown, 10);
        assertEquals("移动网络设备检测超时", ((TextView) failed.getChildAt(0)).getText().toString());
        assertFalse(activity.findViewById(R.id.day_steps).isShown());
        assertFalse(activity.findViewById(R.id.tv_shuoming).isShown());
    }

    @Test
    public void tvNotFoundInTimeSaysSo() throws Exception {
        Intent intent = ScanFromHome.scan(ScanFromHome.open(),
                ScanFromHome.productCode("c=", "JDTV01" + "0123456789abcdef0123456789abcdef" + "TV-LATE-1"), AddTVDeviceActivity.class);
        final AddTVDeviceActivity activity = Robolectric.buildActivity(AddTVDeviceActivity.class, intent).setup().get();
        AddDeviceSupport.waitFor(() -> activity.countDownTimer != null, 10);
        // the detection's 40 seconds pass without the TV registering: the search gives way to the notice
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(41));
        final ViewGroup failed = (ViewGroup) activity.findViewById(R.id.fail_layout);
        AddDeviceSupport.waitFor(failed::isShown, 10);
        assertEquals("电视设备检测超时", ((TextView) failed.getChildAt(0)).getText().toString());
        assertFalse(activity.findViewById(R.id.imageview2).isShown());
    }
}
