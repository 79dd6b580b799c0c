package com.jd.smart.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Renaming a device: a blank name is refused on the field and nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataEditActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void blankNameIsRefused() throws Exception {
        DeviceTestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDataEditActivity.class)
                .putExtra("feed_id", "1001").putExtra("device_name", "台灯");
        DeviceDataEditActivity edit = Robolectric.buildActivity(DeviceDataEditActivity.class, intent).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.et_device_name);
        name.setText("   ");
        edit.findViewById(R.id.btn_cancel).performClick();
        DeviceTestSupport.waitFor(() -> false, 500);

        assertNotNull("no error shown on the name field", name.getError());
        assertFalse(edit.isFinishing());
        assertEquals("台灯", DeviceTestSupport.device("1001").optString("device_name"));
    }

    /** Naming a device just added: once its details arrive, its name box and 完成 take room on the screen. */
    @Test
    public void aNewDevicesNameBoxAndDoneButtonShowOnTheScreen() throws Exception {
        DeviceTestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDataEditActivity.class)
                .putExtra("feed_id", "1001").putExtra("from", "scan");
        DeviceDataEditActivity naming = Robolectric.buildActivity(DeviceDataEditActivity.class, intent).setup().get();
        View done = naming.findViewById(R.id.btn_config);
        View box = naming.findViewById(R.id.et_device_name);
        assertTrue(DeviceTestSupport.waitFor(() -> done.isShown() && box.isShown(), 15000));
        assertTrue(box.getHeight() + " " + done.getHeight(), box.getHeight() > 0 && done.getHeight() > 0);
    }

    /** Enter on the name box breaks no line into the device's name. */
    @Test
    public void enterKeepsTheNameOnOneLine() throws Exception {
        DeviceTestSupport.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDataEditActivity.class)
                .putExtra("feed_id", "1001").putExtra("device_name", "台灯");
        DeviceDataEditActivity edit = Robolectric.buildActivity(DeviceDataEditActivity.class, intent).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.et_device_name);
        name.requestFocus();
        name.setSelection(name.length());
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("台灯", name.getText().toString());
    }
}
