package com.zalnolio.smartsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jd.smart.stub.BackendServer;
import com.zalnolio.cloudcc.activity.DialogActivity;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The video service request as the app makes it (RemoteAssistanceManager.init at start, then
 * sendEvent with the user's id when the user asks for video service): the request reaches the
 * assistance stand-in and the waiting dialog shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoServiceTest {

    @BeforeClass
    public static void startServers() {
        BackendServer.start();
    }

    @Test
    public void requestReachesBrokerAndDialogShows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RemoteAssistanceManager.getInstance().init(app);
        Map<String, String> extend = new HashMap<String, String>();
        extend.put("company", "示例科技");
        RemoteAssistanceManager.getInstance().sendEvent("videouser", "", extend);

        Intent first = shadowOf(app).getNextStartedActivity();
        assertNotNull("the query dialog opens at once", first);
        assertEquals(DialogActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(4, first.getExtras().getInt("type"));

        Intent wait = null;
        for (int i = 0; i < 300 && wait == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            wait = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("the broker answered", wait);
        assertEquals(7, wait.getExtras().getInt("type"));

        JSONArray requests = BackendServer.start().store().list("assistance");
        assertTrue("the request reached the assistance stand-in", requests.length() > 0);

        Robolectric.buildActivity(DialogActivity.class, wait).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = (TextView) dialog.findViewById(app.getResources().getIdentifier("cc_message", "id", app.getPackageName()));
        assertEquals("客服正忙，是否继续等待？", message.getText().toString());
        RemoteAssistanceManager.getInstance().stop();
    }
}
