package com.jd.smart.activity.device_connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.DeviceDataEditActivity;
import com.jd.smart.activity.DeviceSettingActivity;
import com.jd.smart.activity.DeviceTestSupport;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.stub.BackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/**
 * Device linkage, from the main screen's drawer: a rule added in the three steps (trigger device
 * and stream value, response device and stream value, name) is created and then listed; a device
 * renamed after that is listed by its new name; an edited rule keeps its devices by their ids.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkageTest {

    @After
    public void leavePages() throws Exception {
        DeviceTestSupport.leavePages();
    }

    /** On a step: the device at position in the gallery, its first stream, the value at option. */
    static void choose(View step, int galleryId, int position, int option) throws Exception {
        final AdapterView<?> gallery = (AdapterView<?>) step.findViewById(galleryId);
        AdapterView<?> streams = (AdapterView<?>) step.findViewById(R.id.lv_attr_select);
        assertTrue("the devices are not listed", DeviceTestSupport.waitFor(
                () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() >= 2, 10000));
        gallery.setSelection(position);
        streams.performItemClick(streams.getAdapter().getView(0, null, streams), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(R.id.dc_opts_plist);
        options.performItemClick(options.getAdapter().getView(option, null, options), option, option);
        dialog.findViewById(R.id.dc_opts_sure).performClick();
    }

    /**
     * On a step: the device at position in the gallery, its numeric stream at row, the dialog's +
     * tapped taps times, then confirmed. Returns the value the dialog showed.
     */
    static String stepUp(View step, int galleryId, int position, int row, int taps) throws Exception {
        final AdapterView<?> gallery = (AdapterView<?>) step.findViewById(galleryId);
        AdapterView<?> streams = (AdapterView<?>) step.findViewById(R.id.lv_attr_select);
        assertTrue("the devices are not listed", DeviceTestSupport.waitFor(
                () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2, 10000));
        gallery.setSelection(position);
        streams.performItemClick(streams.getAdapter().getView(row, null, streams), row, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(R.id.dc_opts_plist);
        View header = options.getAdapter().getView(0, null, options);
        // a condition's signs open unchosen, drawn as the code draws an unchosen one: gray
        TextView equal = (TextView) header.findViewById(R.id.tv_equal);
        if (equal != null) assertEquals(0xFF999999, equal.getCurrentTextColor());
        for (int i = 0; i < taps; i++) {
            header.findViewById(R.id.dc_opts_add).performClick();
        }
        String shown = ((TextView) header.findViewById(R.id.show_value)).getText().toString();
        dialog.findViewById(R.id.dc_opts_sure).performClick();
        return shown;
    }

    /**
     * With the stand-in's first devices (the lamp and the purifier, whatever earlier tests added)
     * and no rules stored: the main screen's drawer, 设备互联, then the title bar's menu "添加".
     */
    static AddDeviceActivity openWizard(BackendServer server) throws Exception {
        server.store().clear();
        return openWizard();
    }

    /** The same, with the devices the backend holds now. */
    static AddDeviceActivity openWizard() throws Exception {
        return wizard().get();
    }

    /** The same, with the controller that runs the wizard. */
    static ActivityController<AddDeviceActivity> wizard() throws Exception {
        DeviceTestSupport.signIn();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.layout_ifttt).performClick();
        DeviceConnectActivity list = DeviceTestSupport.next(main, DeviceConnectActivity.class);
        // The title bar's menu: "添加".
        list.findViewById(R.id.mt_right_setting).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        View addRow = menu.getAdapter().getView(0, null, menu);
        assertEquals("添加", ((TextView) addRow.findViewById(R.id.titlebar_right_pop_content)).getText().toString());
        menu.performItemClick(null, 0, 0);
        return DeviceTestSupport.nextController(list, AddDeviceActivity.class);
    }

    /** The wizard past its response step: when the lamp turns on, the purifier (device 1) goes to 睡眠 (option 2). */
    static AddDeviceActivity lampOnPurifierSleeps(BackendServer server) throws Exception {
        AddDeviceActivity add = openWizard(server);
        View response = whenTheLampTurnsOn(add);
        choose(response, R.id.response_device, 1, 2);
        response.findViewById(R.id.response_next).performClick();
        return add;
    }

    /** The rule list opened again from the drawer: its row once it lists the one rule. */
    static View firstRuleFromDrawer() throws Exception {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.findViewById(R.id.layout_ifttt).performClick();
        final DeviceConnectActivity list = DeviceTestSupport.next(main, DeviceConnectActivity.class);
        assertTrue(DeviceTestSupport.waitFor(() -> list.adapter.getCount() == 1, 10000));
        return list.adapter.getView(0, null, list.listView);
    }

    /** The trigger step: the lamp turns on (option 1 under the stream's header: "开"); gives the response step. */
    static View whenTheLampTurnsOn(AddDeviceActivity add) throws Exception {
        View strike = add.findFragment("strike", null).getView();
        choose(strike, R.id.iKair_g, 0, 1);
        strike.findViewById(R.id.next).performClick();
        return add.findFragment("response", null).getView();
    }

    /** The last step: the rule named and done; gives the rule the backend created. */
    static JSONObject finish(AddDeviceActivity add, BackendServer server, String name) throws Exception {
        ((EditText) add.findViewById(R.id.ss_name)).setText(name);
        add.findViewById(R.id.done).performClick();
        assertTrue("the rule was not created", DeviceTestSupport.waitFor(() -> server.store().list("ifttt").length() == 1, 10000));
        // its answer taken (the list is opened), so that no later wizard reads this one's steps
        assertTrue(DeviceTestSupport.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null, 10000));
        return server.store().list("ifttt").getJSONObject(0);
    }

    /** The rule list that from opens once its rule is saved, when it lists that one rule. */
    static DeviceConnectActivity listOfOneRule(final Activity from) throws Exception {
        assertTrue("not saved", DeviceTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 10000));
        final DeviceConnectActivity list = DeviceTestSupport.next(from, DeviceConnectActivity.class);
        assertTrue(DeviceTestSupport.waitFor(() -> list.adapter.getCount() == 1, 10000));
        return list;
    }

    /** On the rule list: the menu's 编辑, the rule's 编辑, and its trigger step kept; gives the wizard. */
    static AddDeviceActivity editRule(DeviceConnectActivity list) throws Exception {
        AddDeviceActivity edit = openEdit(list);
        edit.findFragment("strike", null).getView().findViewById(R.id.next).performClick();
        return edit;
    }

    /** On the rule list: the menu's 编辑 and the rule's 编辑; gives the wizard on its trigger step. */
    static AddDeviceActivity openEdit(DeviceConnectActivity list) throws Exception {
        list.findViewById(R.id.mt_right_setting).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview)).performItemClick(null, 1, 1);
        list.adapter.getView(0, null, list.listView).findViewById(R.id.tv_edit).performClick();
        return DeviceTestSupport.next(list, AddDeviceActivity.class);
    }

    /** A rule "when the lamp turns on, set the purifier's PM2.5 to 2" saved and opened again for editing. */
    static AddDeviceActivity editPm25Response(BackendServer server) throws Exception {
        AddDeviceActivity add = openWizard(server);
        View response = whenTheLampTurnsOn(add);
        assertEquals("2", stepUp(response, R.id.response_device, 1, 1, 2));
        response.findViewById(R.id.response_next).performClick();
        finish(add, server, "开灯PM2.5");
        return editRule(listOfOneRule(add));
    }

    /** The colour of the view's plain placeholder background. */
    static int colour(View view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void ruleCreatedIsListed() throws Exception {
        BackendServer server = BackendServer.start();
        AddDeviceActivity add = openWizard(server);
        // the first device's dot and the first step are drawn apart from the others
        final ViewGroup dots = (ViewGroup) add.findFragment("strike", null).getView().findViewById(R.id.point);
        assertTrue(DeviceTestSupport.waitFor(() -> dots.getChildCount() > 1, 10000));
        assertNotEquals(colour(dots.getChildAt(0)), colour(dots.getChildAt(1)));
        int firstStep = colour(add.findViewById(R.id.iv_step));

        // When the lamp turns on, set the purifier to sleep (option 2: "睡眠"), after first
        // picking option 1 and tapping the stream again.
        View response = whenTheLampTurnsOn(add);
        assertNotEquals(firstStep, colour(add.findViewById(R.id.iv_step)));
        choose(response, R.id.response_device, 1, 1);
        choose(response, R.id.response_device, 1, 2);
        AdapterView<?> responseStreams = (AdapterView<?>) response.findViewById(R.id.lv_attr_select);
        View chosen = responseStreams.getAdapter().getView(0, null, responseStreams);
        assertEquals("睡眠", ((TextView) chosen.findViewById(R.id.choose_options)).getText().toString());
        response.findViewById(R.id.response_next).performClick();
        JSONObject rule = finish(add, server, "开灯睡眠");
        assertEquals("开灯睡眠", rule.getString("name"));
        assertEquals("1", rule.getJSONArray("trigger").getJSONObject(0).getString("value"));
        assertEquals("2", rule.getJSONArray("response").getJSONObject(0).getString("value"));

        // Done goes back to the list, which shows the rule.
        DeviceConnectActivity back = listOfOneRule(add);
        View row = back.adapter.getView(0, null, back.listView);
        assertEquals("开灯睡眠", ((TextView) row.findViewById(R.id.model_name)).getText().toString());
        assertEquals("开关 开", ((TextView) row.findViewById(R.id.touch_dev_des1)).getText().toString());
        assertEquals("模式 睡眠", ((TextView) row.findViewById(R.id.response_dev_des1)).getText().toString());

        // The menu's 编辑, the rule's 删除 confirmed: it leaves the list.
        back.findViewById(R.id.mt_right_setting).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview)).performItemClick(null, 1, 1);
        back.adapter.getView(0, null, back.listView).findViewById(R.id.tv_delete).performClick();
        ((PromptDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
        assertTrue("the rule is still listed", DeviceTestSupport.waitFor(() -> back.adapter.getCount() == 0, 10000));
        assertEquals(0, server.store().list("ifttt").length());
    }

    /** The phone turned on the last step: the wizard starts anew, its first step alone, and the rule made through it is created. */
    @Test
    public void aTurnedPhoneStartsTheWizardAnewAndItsRuleIsCreated() throws Exception {
        BackendServer server = BackendServer.start();
        server.store().clear();
        ActivityController<AddDeviceActivity> wizard = wizard();
        View response = whenTheLampTurnsOn(wizard.get());
        choose(response, R.id.response_device, 1, 2);
        response.findViewById(R.id.response_next).performClick();

        AddDeviceActivity add = wizard.recreate().get();
        assertTrue(add.findFragment("strike", null).isVisible());
        assertTrue("a later step is shown over it", add.findViewById(R.id.response_next) == null);
        response = whenTheLampTurnsOn(add);
        choose(response, R.id.response_device, 1, 2);
        response.findViewById(R.id.response_next).performClick();
        assertEquals("2", finish(add, server, "转屏开灯").getJSONArray("response").getJSONObject(0).getString("value"));
    }

    @Test
    public void ruleSwitchedOffAndEditedIsOnAgain() throws Exception {
        BackendServer server = BackendServer.start();
        AddDeviceActivity add = lampOnPurifierSleeps(server);
        final JSONObject rule = finish(add, server, "开灯睡眠");
        DeviceConnectActivity list = listOfOneRule(add);
        // the row's switch (its id is set to the row's position)
        DeviceTestSupport.find(list.adapter.getView(0, null, list.listView), CheckBox.class).performClick();
        assertTrue("not switched off", DeviceTestSupport.waitFor(() -> "0".equals(rule.optString("ifttt_status")), 10000));

        // the menu's 编辑, the rule's 编辑, its three steps again; the app saves it switched on
        AddDeviceActivity edit = editRule(list);
        edit.findFragment("response", null).getView().findViewById(R.id.response_next).performClick();
        edit.findViewById(R.id.done).performClick();
        DeviceConnectActivity back = listOfOneRule(edit);
        assertTrue(DeviceTestSupport.find(back.adapter.getView(0, null, back.listView), CheckBox.class).isChecked());
    }

    /** A rule opened for editing and left with Back on its first step: the rule list comes back. */
    @Test
    public void editLeftWithBackShowsTheListAgain() throws Exception {
        BackendServer server = BackendServer.start();
        AddDeviceActivity add = lampOnPurifierSleeps(server);
        finish(add, server, "开灯睡眠");
        AddDeviceActivity edit = openEdit(listOfOneRule(add));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
        DeviceTestSupport.next(edit, DeviceConnectActivity.class);
    }

    @Test
    public void aConditionOpenedAgainAndConfirmedAsItIsIsKept() throws Exception {
        AddDeviceActivity add = openWizard(BackendServer.start());
        View strike = add.findFragment("strike", null).getView();
        choose(strike, R.id.iKair_g, 0, 1);
        // the lamp's 开关 opened again, 开 ticked in it, and confirmed unchanged
        AdapterView<?> streams = (AdapterView<?>) strike.findViewById(R.id.lv_attr_select);
        streams.performItemClick(streams.getAdapter().getView(0, null, streams), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dc_opts_sure).performClick();
        assertEquals("开", ((TextView) streams.getAdapter().getView(0, null, streams).findViewById(R.id.choose_options)).getText().toString());
    }

    @Test
    public void switchStreamShowsItsValuesWithoutTheNumberButtons() throws Exception {
        AddDeviceActivity add = openWizard(BackendServer.start());
        lampSwitchShowsNoNumberButtons(add.findFragment("strike", null).getView(), R.id.iKair_g);
    }

    @Test
    public void switchResponseShowsItsValuesWithoutTheNumberButtons() throws Exception {
        lampSwitchShowsNoNumberButtons(whenTheLampTurnsOn(openWizard(BackendServer.start())), R.id.response_device);
    }

    /** On a step of the wizard, the lamp's 开关: its dialog lists 开 and 关 under the stream's header, without -/+. */
    static void lampSwitchShowsNoNumberButtons(View step, int devices) throws Exception {
        final AdapterView<?> gallery = (AdapterView<?>) step.findViewById(devices);
        AdapterView<?> streams = (AdapterView<?>) step.findViewById(R.id.lv_attr_select);
        assertTrue("the devices are not listed", DeviceTestSupport.waitFor(
                () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2, 10000));
        gallery.setSelection(0);
        streams.performItemClick(streams.getAdapter().getView(0, null, streams), 0, 0);
        final ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dc_opts_plist);
        assertTrue(DeviceTestSupport.waitFor(() -> options.getChildCount() > 0, 5000));
        View header = options.getChildAt(0);
        assertFalse(header.findViewById(R.id.dc_opts_sub).isShown());
        assertFalse(header.findViewById(R.id.dc_opts_add).isShown());
    }

    @Test
    public void numericThresholdIsSet() throws Exception {
        BackendServer server = BackendServer.start();
        AddDeviceActivity add = openWizard(server);

        // When the purifier's PM2.5 (its second stream: 0 to 500, no value list) is above what
        // three taps on + set...
        View strike = add.findFragment("strike", null).getView();
        String shown = stepUp(strike, R.id.iKair_g, 1, 1, 3);
        assertEquals("3", shown);
        strike.findViewById(R.id.next).performClick();
        assertTrue("the threshold was not taken", add.findFragment("response", null) != null);
        // ...turn the lamp on.
        View response = add.findFragment("response", null).getView();
        choose(response, R.id.response_device, 0, 1);
        response.findViewById(R.id.response_next).performClick();
        JSONObject trigger = finish(add, server, "PM2.5开灯").getJSONArray("trigger").getJSONObject(0);
        assertEquals("pm25", trigger.getString("stream_id"));
        assertEquals(shown, trigger.getString("value"));
        assertEquals(">", trigger.getString("comparison_opt"));

        // the list shows the rule with the unit the step showed
        DeviceConnectActivity back = listOfOneRule(add);
        View row = back.adapter.getView(0, null, back.listView);
        assertEquals("PM2.5>3μg/m³", ((TextView) row.findViewById(R.id.touch_dev_des1)).getText().toString());

        // edited, its PM2.5 dialog opens at 3 with its > marked
        strike = openEdit(back).findFragment("strike", null).getView();
        final AdapterView<?> streams = (AdapterView<?>) strike.findViewById(R.id.lv_attr_select);
        assertTrue(DeviceTestSupport.waitFor(() -> streams.getAdapter().getCount() == 2, 10000));
        streams.performItemClick(streams.getAdapter().getView(1, null, streams), 1, 1);
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dc_opts_plist);
        View header = options.getAdapter().getView(0, null, options);
        assertEquals("3", ((TextView) header.findViewById(R.id.show_value)).getText().toString());
        assertEquals(Color.WHITE, ((TextView) header.findViewById(R.id.tv_big)).getCurrentTextColor());
        ShadowDialog.getLatestDialog().dismiss();
    }

    /** On a step: the value the dialog of the device at position in the gallery, its first stream, opens at. */
    static String openedAt(View step, int galleryId, int position) throws Exception {
        final AdapterView<?> gallery = (AdapterView<?>) step.findViewById(galleryId);
        AdapterView<?> streams = (AdapterView<?>) step.findViewById(R.id.lv_attr_select);
        assertTrue("the devices are not listed", DeviceTestSupport.waitFor(
                () -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > position, 10000));
        gallery.setSelection(position);
        streams.performItemClick(streams.getAdapter().getView(0, null, streams), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(R.id.dc_opts_plist);
        String shown = ((TextView) options.getAdapter().getView(0, null, options).findViewById(R.id.show_value)).getText().toString();
        dialog.dismiss();
        return shown;
    }

    /** A thermostat of its own whose setting is a decimal from 16.5 to 30. */
    static void addThermostat(BackendServer server) throws Exception {
        synchronized (server.store()) {
            JSONObject d = new JSONObject(DeviceTestSupport.device("1001").toString());
            server.store().list("user_devices").put(d.put("feed_id", "6100").put("device_id", "dev6100")
                    .put("device_name", "leadsc温控").put("product_id", "p6100").put("linkage_streams", new JSONArray()
                            .put(new JSONObject().put("stream_id", "temp").put("stream_name", "温度").put("value_type", "float")
                                    .put("min_value", "16.5").put("max_value", "30").put("deviceDes", new JSONArray()))));
        }
    }

    @Test
    public void decimalValueOpensAtItsMinimum() throws Exception {
        BackendServer server = BackendServer.start();
        server.store().clear();
        try {
            addThermostat(server);
            // the trigger's and (in a wizard of its own) the response's dialogs show the value their bars start at
            assertEquals("16.500", openedAt(openWizard().findFragment("strike", null).getView(), R.id.iKair_g, 2));
            assertEquals("16.500", openedAt(whenTheLampTurnsOn(openWizard()), R.id.response_device, 2));
        } finally {
            server.store().clear();
        }
    }

    /** On a step: the third device in the gallery (the thermostat), its first stream, + tapped once, confirmed. */
    static void stepUpThird(View step, int galleryId) throws Exception {
        final AdapterView<?> gallery = (AdapterView<?>) step.findViewById(galleryId);
        AdapterView<?> streams = (AdapterView<?>) step.findViewById(R.id.lv_attr_select);
        assertTrue(DeviceTestSupport.waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 3, 10000));
        gallery.setSelection(2);
        streams.performItemClick(streams.getAdapter().getView(0, null, streams), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(R.id.dc_opts_plist);
        options.getAdapter().getView(0, null, options).findViewById(R.id.dc_opts_add).performClick();
        dialog.findViewById(R.id.dc_opts_sure).performClick();
    }

    @Test
    public void decimalValuesSetOnAGermanPhoneAreSentWithAPoint() throws Exception {
        BackendServer server = BackendServer.start();
        server.store().clear();
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // the thermostat of decimalValueOpensAtItsMinimum, its 16.5 stepped up once by + on each step
            addThermostat(server);
            AddDeviceActivity add = openWizard();
            View strike = add.findFragment("strike", null).getView();
            stepUpThird(strike, R.id.iKair_g);
            // a stream without a unit shows its value alone
            AdapterView<?> streams = (AdapterView<?>) strike.findViewById(R.id.lv_attr_select);
            assertEquals("大于16.501", ((TextView) streams.getAdapter().getView(0, null, streams).findViewById(R.id.choose_options)).getText().toString());
            strike.findViewById(R.id.next).performClick();
            View response = add.findFragment("response", null).getView();
            stepUpThird(response, R.id.response_device);
            response.findViewById(R.id.response_next).performClick();
            assertEquals("温度 16.501", ((TextView) add.findViewById(R.id.response_dev_des1)).getText().toString());
            JSONObject rule = finish(add, server, "温控16.501");
            assertEquals("16.501", rule.getJSONArray("trigger").getJSONObject(0).getString("value"));
            assertEquals("16.501", rule.getJSONArray("response").getJSONObject(0).getString("value"));
        } finally {
            Locale.setDefault(before);
            server.store().clear();
        }
    }

    @Test
    public void editedNumericResponseOpensAtItsValue() throws Exception {
        AddDeviceActivity edit = editPm25Response(BackendServer.start());
        // the response step's PM2.5 dialog starts at the rule's 2, as the trigger's does
        assertEquals("2", stepUp(edit.findFragment("response", null).getView(), R.id.response_device, 1, 1, 0));
    }

    @Test
    public void editedNumericResponseIsSummedUp() throws Exception {
        AddDeviceActivity edit = editPm25Response(BackendServer.start());
        edit.findFragment("response", null).getView().findViewById(R.id.response_next).performClick();
        String shown = ((TextView) edit.findViewById(R.id.response_dev_des1)).getText().toString();
        edit.findViewById(R.id.done).performClick();
        listOfOneRule(edit);
        assertEquals("PM2.5 2μg/m³", shown);
    }

    @Test
    public void deviceRenamedAfterTheRuleIsSavedIsListedByItsNewName() throws Exception {
        BackendServer server = BackendServer.start();
        AddDeviceActivity add = lampOnPurifierSleeps(server);
        finish(add, server, "流规开灯");
        listOfOneRule(add);
        try {
            // the lamp renamed from its page's settings
            DeviceSettingActivity settings = DeviceTestSupport.openSettings(DeviceTestSupport.openDevicePage("1001"));
            settings.findViewById(R.id.ads_edit_name).performClick();
            DeviceDataEditActivity rename = DeviceTestSupport.next(settings, DeviceDataEditActivity.class);
            ((EditText) rename.findViewById(R.id.et_device_name)).setText("流规卧室灯");
            rename.findViewById(R.id.btn_cancel).performClick();
            assertTrue("not renamed", DeviceTestSupport.waitFor(
                    () -> "流规卧室灯".equals(DeviceTestSupport.device("1001").optString("device_name")), 10000));

            // the rule list, from the drawer, names the trigger by its new name
            View row = firstRuleFromDrawer();
            assertEquals("流规卧室灯", ((TextView) row.findViewById(R.id.touch_dev_des)).getText().toString());
        } finally {
            // the lamp's own name for the tests after this one
            server.store().clear();
        }
    }

    @Test
    public void deviceGoneOfflineAfterTheRuleIsSavedIsMarkedOffline() throws Exception {
        BackendServer server = BackendServer.start();
        AddDeviceActivity add = lampOnPurifierSleeps(server);
        finish(add, server, "离线净化");
        listOfOneRule(add);
        try {
            // the purifier is unplugged; the rule list, opened again, marks it red
            synchronized (server.store()) {
                DeviceTestSupport.device("1002").put("status", "0");
            }
            View row = firstRuleFromDrawer();
            assertEquals(Color.parseColor("#f52326"), ((ColorDrawable) row.findViewById(R.id.response_dev_status).getBackground()).getColor());
        } finally {
            server.store().clear();
        }
    }

    @Test
    public void editedRuleKeepsItsDevicesWhenTwoDevicesShareTheirName() throws Exception {
        BackendServer server = BackendServer.start();
        server.store().clear();
        DeviceTestSupport.signIn();
        DeviceTestSupport.device("1001").put("device_name", "osc灯");
        DeviceTestSupport.device("1002").put("device_name", "osc灯");
        try {
            // a rule on the second device of the name (the purifier): when it is 自动, set it to 睡眠
            AddDeviceActivity add = openWizard();
            View strike = add.findFragment("strike", null).getView();
            choose(strike, R.id.iKair_g, 1, 1);
            strike.findViewById(R.id.next).performClick();
            View response = add.findFragment("response", null).getView();
            choose(response, R.id.response_device, 1, 2);
            response.findViewById(R.id.response_next).performClick();
            finish(add, server, "osc同名");

            // edited, each step opens at the purifier, and the rule saved unchanged keeps it
            AddDeviceActivity edit = editRule(listOfOneRule(add));
            View step = edit.findFragment("response", null).getView();
            final AdapterView<?> devices = (AdapterView<?>) step.findViewById(R.id.response_device);
            assertTrue(DeviceTestSupport.waitFor(() -> devices.getSelectedItemPosition() == 1, 10000));
            step.findViewById(R.id.response_next).performClick();
            edit.findViewById(R.id.done).performClick();
            listOfOneRule(edit);
            JSONObject rule = server.store().list("ifttt").getJSONObject(0);
            assertEquals("1002", rule.getJSONArray("trigger").getJSONObject(0).getString("feed_id"));
            assertEquals("1002", rule.getJSONArray("response").getJSONObject(0).getString("feed_id"));
        } finally {
            server.store().clear();
        }
    }
}
