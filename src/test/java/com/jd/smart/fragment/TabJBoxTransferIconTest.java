package com.jd.smart.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.activity.ChooseUploadPathActivity;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/**
 * The drive tab's transfer icon, with the one transfer service the app runs (its own JVM: the
 * services of earlier tests' apps would take the upload).
 */
@RunWith(RobolectricTestRunner.class)
public class TabJBoxTransferIconTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void anUploadUnderWayKeepsTheTransferIconWhenTheDriveTabIsShownAgain() throws Exception {
        DriveRoutes.clear();
        com.jd.smart.activity.DeviceTestSupport.signIn();
        DriveScreens.phoneOnline(true);
        DriveRoutes.holdUploads(true);
        try {
            MainFragmentActivity main = DriveScreens.openMain();
            File file = new File(main.getCacheDir(), "trd8751.dat");
            Files.write(file.toPath(), new byte[300 * 1024]);
            Robolectric.buildActivity(ChooseUploadPathActivity.class, new Intent(main, ChooseUploadPathActivity.class)
                    .putExtra("choosefiles", new String[] {file.getPath()})).setup().get().findViewById(R.id.choose).performClick();
            assertTrue(DriveScreens.waitFor(() -> HttpTransmissionService.hasTransingTask()));
            // the upload still runs when the user comes back from another tab
            DriveScreens.showTab(main, R.string.main_tab_me);
            DriveScreens.showTab(main, R.string.main_tab_jbox);
            ImageView icon = (ImageView) DriveScreens.jboxTab(main).getView().findViewById(R.id.iv_right_trans);
            assertTrue(icon.isShown());
            assertNotNull(icon.getDrawable());
        } finally {
            DriveRoutes.holdUploads(false);
            DriveScreens.settle();
        }
    }
}
