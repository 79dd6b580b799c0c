package com.weltetia.cloud.jbox.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A file shared from another app (ACTION_SEND) goes to the drive after sign-in and the choice
 * of a folder; with no network the upload is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadShareFileActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @After
    public void letTransfersFinish() throws Exception {
        DriveScreens.settle();
    }

    private static Dialog chooser;

    /** Shares a file from outside the app, signs in and confirms the root folder. */
    private static UploadShareFileActivity shareAndConfirm(String name, byte[] data) throws Exception {
        File shared = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(shared);
        out.write(data);
        out.close();
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        send.setClass(RuntimeEnvironment.getApplication(), UploadShareFileActivity.class);
        UploadShareFileActivity share = Robolectric.buildActivity(UploadShareFileActivity.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent login = shadowOf(share).getNextStartedActivity();
        assertEquals("com.jd.smart.activity.LoginActivity", login.getComponent().getClassName());
        shadowOf(share).receiveResult(login, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.confirm).performClick();
        return share;
    }

    @Test
    public void aSharedFileIsUploadedToTheChosenFolder() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(DriveRoutes.put(-1L, "文档", null), "2016", null);
        DriveScreens.phoneOnline(true);
        final byte[] data = "shared from another app".getBytes("UTF-8");
        shareAndConfirm("shared.txt", data);
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(-1L).contains("shared.txt")));
        assertArrayEquals(data, DriveRoutes.data(DriveRoutes.ids(-1L).get(1)));
        // the chooser's folder that holds a folder has the arrow to open it
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ListView dirs = (ListView) chooser.findViewById(R.id.choose_dir_list);
        assertEquals("[文档]", DriveScreens.shownNames(dirs, 1).toString());
        assertEquals(View.VISIBLE, dirs.getAdapter().getView(0, null, dirs).findViewById(R.id.sub_list).getVisibility());
    }

    @Test
    public void withNoNetworkTheUploadIsRefused() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        UploadShareFileActivity share = shareAndConfirm("offline.txt", new byte[] {1});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(share.getString(R.string.warn_no_net_work), ShadowToast.getTextOfLatestToast());
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertFalse(started.toString(), HttpTransmissionService.class.getName().equals(started.getComponent().getClassName()));
        }
        assertTrue(share.isFinishing());
        assertTrue(DriveRoutes.names(-1L).isEmpty());
    }
}
