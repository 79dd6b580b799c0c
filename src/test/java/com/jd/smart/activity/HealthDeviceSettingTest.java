package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jd.smart.R;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.HealthRoutes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Health device settings: the band's page opens its settings (name, functions, about); "关于设备"
 * shows the device's attributes; deleting the device with its data unbinds it on the backend, drops
 * its readings and closes the band's page. A band renamed there shows its new name on the health tab.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthDeviceSettingTest {

    @Test
    public void aboutAndUnbindWithData() throws Exception {
        BackendServer server = BackendServer.start();
        DeviceTestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        final JSONObject device = HealthRoutes.bind(server.store(), "BAND01", "61EEDDCCBBAA");
        server.store().list("health_readings").put(new JSONObject().put("deviceId", device.getString("deviceId"))
                .put("app_type", "sport").put("steps", 3000).put("meters", 2000).put("calories", 90)
                .put("times_tamp", "2016-01-01T08:00:00+0800"));

        DevDetailModel model = HealthTestSupport.bandModel(device);
        Intent open = new Intent(app, SportsDetailsActivity.class).putExtra("devdetailmodel", model);
        SportsDetailsActivity page = Robolectric.buildActivity(SportsDetailsActivity.class, open).setup().get();

        page.findViewById(R.id.iv_right).performClick();
        ShadowActivity.IntentForResult toSettings = shadowOf(page).getNextStartedActivityForResult();
        final HealthDeviceSettingActivity settings = Robolectric.buildActivity(HealthDeviceSettingActivity.class,
                toSettings.intent).setup().get();
        String shown = HealthTestSupport.texts(settings);
        assertTrue(shown, shown.contains("运动手环") && shown.contains("设备功能") && shown.contains("关于设备"));

        // about: the device's attributes from the backend
        settings.findViewById(R.id.layout3).performClick();
        final DevicePropertyActivity about = HealthTestSupport.next(DevicePropertyActivity.class);
        assertTrue(HealthTestSupport.texts(about),
                HealthTestSupport.waitFor(() -> HealthTestSupport.texts(about).contains(device.optString("deviceId")), 10000));

        // delete the device and its data
        settings.findViewById(R.id.btn_unbind).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // the box opens in the unchecked look the tap gives back (xuan0), not a divider line
        assertEquals(R.drawable.xuan0, shadowOf(prompt.findViewById(R.id.checkbox).getBackground()).getCreatedFromResId());
        prompt.findViewById(R.id.check_layout).performClick();
        prompt.findViewById(R.id.confirm).performClick();
        assertTrue(HealthTestSupport.waitFor(settings::isFinishing, 10000));
        assertEquals(102, shadowOf(settings).getResultCode());
        JSONArray devices = server.store().list("health_devices");
        for (int i = 0; i < devices.length(); i++) {
            assertTrue(!device.getString("feed_id").equals(devices.getJSONObject(i).optString("feed_id")));
        }
        JSONArray readings = server.store().list("health_readings");
        for (int i = 0; i < readings.length(); i++) {
            assertTrue(!device.getString("deviceId").equals(readings.getJSONObject(i).optString("deviceId")));
        }
        shadowOf(page).receiveResult(toSettings.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aBandsAboutPageShowsItsBluetoothState() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        final JSONObject device = new JSONObject().put("feed_id", "8251").put("deviceId", "health-8251").put("deviceId_ble", "8251EEDDCCBA")
                .put("devicename", "epb手环").put("img_url", "").put("product_uuid", "BAND01").put("app_type", "sport");
        server.store().list("health_devices").put(device);
        server.store().list("user_devices").put(new JSONObject().put("feed_id", "8251").put("device_id", "health-8251")
                .put("device_name", "epb手环").put("product_uuid", "BAND01").put("product_name", "运动手环").put("cid", "health")
                .put("status", "1").put("h5", JSONObject.NULL).put("streams", new JSONArray()).put("deviceId_ble", "8251EEDDCCBA"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SportsDetailsActivity.class)
                .putExtra("devdetailmodel", HealthTestSupport.bandModel(device));
        SportsDetailsActivity page = Robolectric.buildActivity(SportsDetailsActivity.class, open).setup().get();
        page.findViewById(R.id.iv_right).performClick();
        HealthDeviceSettingActivity settings = HealthTestSupport.next(HealthDeviceSettingActivity.class);

        settings.findViewById(R.id.layout3).performClick();
        final DevicePropertyActivity about = HealthTestSupport.next(DevicePropertyActivity.class);
        assertTrue(HealthTestSupport.texts(about),
                HealthTestSupport.waitFor(() -> HealthTestSupport.texts(about).contains(device.optString("deviceId")), 10000));
        assertTrue(HealthTestSupport.texts(about), HealthTestSupport.texts(about).contains("蓝牙"));
    }

    @Test
    public void aBandRenamedInItsSettingsShowsItsNewNameOnTheHealthTab() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        // the user's only health device: a band (feed 2201)
        JSONObject band = new JSONObject().put("feed_id", "2201").put("deviceId", "health-2201").put("deviceId_ble", "0122EEDDCCBB")
                .put("devicename", "爬健手环").put("img_url", "").put("product_uuid", "BAND01").put("app_type", "sport");
        server.store().list("health_devices").put(band);
        server.store().list("user_devices").put(new JSONObject().put("feed_id", "2201").put("device_id", "health-2201")
                .put("device_name", "爬健手环").put("product_uuid", "BAND01").put("product_name", "运动手环").put("cid", "health")
                .put("status", "1").put("h5", JSONObject.NULL).put("streams", new JSONArray()).put("deviceId_ble", "0122EEDDCCBB"));
        HealthTestSupport.connectBle();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), SportsDetailsActivity.class)
                .putExtra("devdetailmodel", HealthTestSupport.bandModel(band));
        SportsDetailsActivity page = Robolectric.buildActivity(SportsDetailsActivity.class, open).setup().get();
        page.findViewById(R.id.iv_right).performClick();
        HealthDeviceSettingActivity settings = HealthTestSupport.next(HealthDeviceSettingActivity.class);
        settings.findViewById(R.id.layout1).performClick();
        final DeviceDataEditActivity edit = HealthTestSupport.next(DeviceDataEditActivity.class);
        ((android.widget.EditText) edit.findViewById(R.id.et_device_name)).setText("爬健晨跑手环");
        edit.findViewById(R.id.btn_cancel).performClick();
        assertTrue(HealthTestSupport.waitFor(edit::isFinishing, 10000));
        // back on the settings page, its name row shows the new name
        shadowOf(settings).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("爬健晨跑手环", ((android.widget.TextView) settings.findViewById(R.id.layout1).findViewById(R.id.txt_2)).getText().toString());

        final Fragment tab = HealthTestSupport.healthTab();
        final android.widget.TextView name = (android.widget.TextView) tab.getView().findViewById(R.id.tv_deviceName_sports);
        assertTrue(name.getText().toString(), HealthTestSupport.waitFor(() -> "爬健晨跑手环".equals(name.getText().toString()), 15000));
    }

    /** The settings page shows only its rows: no empty row that does nothing. */
    @Test
    public void settingsShowNoEmptyRow() throws Exception {
        BackendServer server = HealthTestSupport.healthUser();
        JSONObject device = HealthRoutes.bind(server.store(), "BAND01", "71EEDDCCBBAA");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SportsDetailsActivity.class)
                .putExtra("devdetailmodel", HealthTestSupport.bandModel(device));
        Robolectric.buildActivity(SportsDetailsActivity.class, open).setup().get().findViewById(R.id.iv_right).performClick();
        HealthDeviceSettingActivity settings = HealthTestSupport.next(HealthDeviceSettingActivity.class);
        assertTrue(!settings.findViewById(R.id.layout4).isShown());
    }
}
