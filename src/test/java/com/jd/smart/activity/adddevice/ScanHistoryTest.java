package com.jd.smart.activity.adddevice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.model.dev.ScanHistory;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.Store;
import com.zbar.lib.android.ScanFromHome;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/** Scan history: a code scanned before is listed once on the add-device page's history and opens its step again. */
@RunWith(RobolectricTestRunner.class)
public class ScanHistoryTest {

    @Rule
    public final TestRule host = AddDeviceSupport.host();

    @Test
    public void anEarlierScanOpensItsProductAgain() throws Exception {
        DeviceTestSupport.signIn();
        // the user scanned the bulb's code once: the backend keeps the scan in the user's history
        String code = "https://smart.example/download?p="
                + URLEncoder.encode(Base64.encodeToString("JDW101".getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8");
        Store store = BackendServer.start().store();
        synchronized (store) {
            store.list("scan_history").put(new JSONObject().put("name", "智能灯泡").put("qr_string", code)
                    .put("img_url", "https://static.example/p/JDW101.png").put("add_time", "2026-12-01"));
        }
        AppendDeviceActivity append = AddDeviceSupport.openFromHome();

        append.findViewById(R.id.iv_add_history).performClick();
        final ScanHistoryActivity history = DeviceTestSupport.next(append, ScanHistoryActivity.class);
        final ListView list = (ListView) history.findViewById(R.id.listView);
        AddDeviceSupport.waitFor(() -> list.getCount() > 0, 10);
        ScanHistory first = (ScanHistory) list.getItemAtPosition(0);
        assertEquals("智能灯泡", first.name);
        assertEquals(code, first.info);

        list.performItemClick(null, 0, 0);
        Intent step = com.zbar.lib.android.ScanFromHome.started(history, AddDeviceActivity.class);
        assertEquals("JDW101", ((ConfigParams) step.getSerializableExtra("configParams")).productModel.getProduct_uuid());
    }

    @Test
    public void aCodeScannedTwiceIsListedOnce() throws Exception {
        Store store = BackendServer.start().store();
        synchronized (store) {
            store.put("scan_history", new org.json.JSONArray());
        }
        String code = ScanFromHome.productCode("p=", "JDW101");
        ScanFromHome.scan(ScanFromHome.open(), code, AddDeviceActivity.class);
        ScanFromHome.scan(ScanFromHome.open(), code, AddDeviceActivity.class);
        AppendDeviceActivity append = AddDeviceSupport.openFromHome();
        append.findViewById(R.id.iv_add_history).performClick();
        final ListView list = (ListView) DeviceTestSupport.next(append, ScanHistoryActivity.class).findViewById(R.id.listView);
        AddDeviceSupport.waitFor(() -> list.getCount() > 0, 10);
        assertEquals(1, list.getCount());
    }

    @Test
    public void noEarlierScanSaysSo() throws Exception {
        DeviceTestSupport.signIn();
        Store store = BackendServer.start().store();
        synchronized (store) {
            store.put("scan_history", new org.json.JSONArray());
        }
        AppendDeviceActivity append = AddDeviceSupport.openFromHome();
        append.findViewById(R.id.iv_add_history).performClick();
        final ScanHistoryActivity history = DeviceTestSupport.next(append, ScanHistoryActivity.class);
        final ViewGroup notice = (ViewGroup) history.findViewById(R.id.ll_scan_his);
        AddDeviceSupport.waitFor(notice::isShown, 10);
        assertEquals("暂无添加历史", ((TextView) notice.getChildAt(0)).getText().toString());
    }
}
