package com.weltetia.cloud.jbox.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.activity.TransmissionManagerActivity;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.taskmanager.TransTaskManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Uploads under way together. In a JVM of its own: the transfer services of earlier tests keep
 * their workers, which would take an upload that this test's service must run.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadsTogetherTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void threeUploadsPausedTogetherReachTheDriveNone() throws Exception {
        com.jd.smart.activity.DeviceTestSupport.signIn();
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            TransmissionManagerActivity transfers = TransferTest.uploading(
                    TransferTest.localFile("twa-1.dat", new byte[200 * 1024]),
                    TransferTest.localFile("twa-2.dat", new byte[200 * 1024]),
                    TransferTest.localFile("twa-3.dat", new byte[200 * 1024]));
            final ListView running = (ListView) transfers.findViewById(R.id.transmission_contents_list);
            assertTrue(DriveScreens.waitFor(() -> {
                int started = 0;
                for (int i = 0; i < running.getAdapter().getCount(); i++) {
                    started += ((JDFile) running.getAdapter().getItem(i)).getUploadedLength() == 64 * 1024 ? 1 : 0;
                }
                return started >= 2;
            }));
            Thread.sleep(500);

            // 全部暂停 while they are under way: none of the three goes on once the network moves again
            TransferTest.fromTheMenu(transfers, 0);
            DriveRoutes.holdUploads(false);
            assertTrue(untilTheTransferThreadsHaveDone(0));
            assertEquals("[]", DriveRoutes.names(-1L).toString());

            TransferTest.fromTheMenu(transfers, 1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(DriveScreens.waitFor(() -> running.getAdapter().getCount() == 0));
        } finally {
            DriveRoutes.holdUploads(false);
            TransTaskManager.getInstance().savePauseAllstate(false);
        }
    }

    @Test
    public void uploadsEndingBeforeTheOpenTransferPageCatchesUpAreNoLongerListed() throws Exception {
        com.jd.smart.activity.DeviceTestSupport.signIn();
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            TransmissionManagerActivity transfers = TransferTest.uploading(
                    TransferTest.localFile("twb-1.dat", new byte[1024]),
                    TransferTest.localFile("twb-2.dat", new byte[1024]),
                    TransferTest.localFile("twb-3.dat", new byte[1024]));
            ListView running = (ListView) transfers.findViewById(R.id.transmission_contents_list);
            assertEquals(3, DriveScreens.shownNames(running, 3).size());

            // the three end, one after another, before the page's main thread gets to any of them
            DriveRoutes.holdUploads(false);
            assertTrue(untilTheTransferThreadsHaveDone(3));
            assertEquals("[]", DriveScreens.shownNames(running, 0).toString());
        } finally {
            DriveRoutes.holdUploads(false);
        }
    }

    /** Waits (at most 15 s), without running the main looper, until the drive holds files and no upload is under way. */
    static boolean untilTheTransferThreadsHaveDone(int files) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            int underWay = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if ("executeTrasmission".equals(frame.getMethodName())) {
                        underWay++;
                        break;
                    }
                }
            }
            if (underWay == 0 && DriveRoutes.names(-1L).size() == files) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
