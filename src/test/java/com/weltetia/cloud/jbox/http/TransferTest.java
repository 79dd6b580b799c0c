package com.weltetia.cloud.jbox.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.fragment.TabJBoxFragment;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.activity.ChooseUploadPathActivity;
import com.weltetia.cloud.jbox.activity.TransmissionManagerActivity;
import com.weltetia.cloud.jbox.activity.UploadFromAllActivity;
import com.weltetia.cloud.jbox.activity.UploadShareFileActivity;
import com.weltetia.cloud.jbox.db.JCloudDatabaseHelper;
import com.weltetia.cloud.jbox.db.UploadTable;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.taskmanager.TransTaskManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Uploads and downloads of the drive: chosen files go to the storage server through the
 * transmission service and come back with the same bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** Each test starts signed in, as the drive is used: the main screen runs the transfer service for the user. */
    @org.junit.Before
    public void signIn() {
        com.jd.smart.activity.DeviceTestSupport.signIn();
    }

    @After
    public void letTransfersFinish() throws Exception {
        DriveScreens.settle();
    }

    static File localFile(String name, byte[] data) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /** The next activity the app started, once the main looper has run (bounded wait). */
    static Intent nextStarted() throws Exception {
        Intent opened = null;
        for (int i = 0; i < 50 && opened == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (opened == null) {
                Thread.sleep(100);
            }
        }
        return opened;
    }

    /** Chooses files in the upload-path page and confirms; the screen that opens next. */
    static Intent chooseForUpload(File... files) throws Exception {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getPath();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseUploadPathActivity.class)
                .putExtra("choosefiles", paths);
        ChooseUploadPathActivity choose = Robolectric.buildActivity(ChooseUploadPathActivity.class, intent).setup().get();
        choose.findViewById(R.id.choose).performClick();
        return nextStarted();
    }

    /** Taps the row of the upload list that shows name. */
    static void tapRow(ListView list, String name) throws Exception {
        List<String> shown = new java.util.ArrayList<String>();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            for (int p = 0; p < list.getAdapter().getCount(); p++) {
                shown.add(((File) list.getAdapter().getItem(p)).getName());
            }
            int p = shown.indexOf(name);
            if (p >= 0) {
                DriveScreens.tapShownRow(list, p - list.getFirstVisiblePosition());
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(name + " not in " + shown);
    }

    @Test
    public void twoChosenFilesAreUploadedAndListed() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "照片", null);
        DriveRoutes.put(-1L, "old.txt", new byte[] {1});
        DriveScreens.phoneOnline(true);
        File phone = Environment.getExternalStorageDirectory();
        phone.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(phone, "a.txt"));
        out.write("first file".getBytes("UTF-8"));
        out.close();
        out = new FileOutputStream(new File(phone, "b.bin"));
        out.write(new byte[] {0, 1, 2, (byte) 0xff});
        out.close();
        MainFragmentActivity main = DriveScreens.openMain();
        TabJBoxFragment tab = DriveScreens.jboxTab(main);
        DriveScreens.shownNames((ListView) tab.getView().findViewById(R.id.my_store_file_list), 0);
        tab.getView().findViewById(R.id.iv_right_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_all).performClick();

        // 全部: the phone's storage, then its files; two are ticked and sent on.
        Intent opened = nextStarted();
        assertEquals(UploadFromAllActivity.class.getName(), opened.getComponent().getClassName());
        UploadFromAllActivity all = Robolectric.buildActivity(UploadFromAllActivity.class, opened).setup().get();
        ListView files = (ListView) all.findViewById(R.id.listview);
        tapRow(files, phone.getName());
        tapRow(files, "a.txt");
        tapRow(files, "b.bin");
        all.findViewById(R.id.choose).performClick();

        opened = nextStarted();
        assertEquals(ChooseUploadPathActivity.class.getName(), opened.getComponent().getClassName());
        ChooseUploadPathActivity choose = Robolectric.buildActivity(ChooseUploadPathActivity.class, opened).setup().get();
        // only folders can be chosen
        assertEquals("[照片]", DriveScreens.shownNames((ListView) choose.findViewById(R.id.listview), 1).toString());
        // the title shows the folder path to upload into: the drive's root
        choose.findViewById(R.id.title_type_label_layout).performClick();
        ListView path = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.drop_listview);
        // the drop-down is as tall as its rows: the folders below stay in sight
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(path.getRootView().getHeight() < path.getBottom() + 10);
        View root = path.getAdapter().getView(0, null, path);
        assertEquals(choose.getString(R.string.my_store), ((TextView) root.findViewById(R.id.droplist_file_name)).getText().toString());
        // in white on the drop-down's grey
        assertEquals(Color.WHITE, ((TextView) root.findViewById(R.id.droplist_file_name)).getCurrentTextColor());
        choose.findViewById(R.id.choose).performClick();
        assertTrue(DriveRoutes.names(-1L).toString(), DriveScreens.waitFor(() -> DriveRoutes.names(-1L).size() == 4));
        List<String> names = DriveRoutes.names(-1L);
        assertEquals("[照片, a.txt, b.bin, old.txt]", names.toString());
        assertArrayEquals(new byte[] {0, 1, 2, (byte) 0xff}, DriveRoutes.data(DriveRoutes.ids(-1L).get(2)));
    }

    @Test
    public void aVideoNamedInCapitalsShowsTheVideoIconInTheUploadListOnATurkishPhone() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        File phone = Environment.getExternalStorageDirectory();
        phone.mkdirs();
        new FileOutputStream(new File(phone, "KLIP.AVI")).close();
        TabJBoxFragment tab = DriveScreens.jboxTab(DriveScreens.openMain());
        DriveScreens.shownNames((ListView) tab.getView().findViewById(R.id.my_store_file_list), 0);
        tab.getView().findViewById(R.id.iv_right_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_all).performClick();
        UploadFromAllActivity all = Robolectric.buildActivity(UploadFromAllActivity.class, nextStarted()).setup().get();
        ListView files = (ListView) all.findViewById(R.id.listview);
        tapRow(files, phone.getName());
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            View row = files.getAdapter().getView(files.getAdapter().getCount() - 1, null, files);
            assertEquals("KLIP.AVI", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.image);
            assertEquals(R.drawable.avi, shadowOf(icon.getDrawable()).getCreatedFromResId());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aFileIsDownloadedFromItsMenuWithTheSameBytes() throws Exception {
        DriveRoutes.clear();
        final byte[] data = "bytes kept on the drive".getBytes("UTF-8");
        DriveRoutes.put(-1L, "report.txt", data);
        DriveScreens.phoneOnline(true);
        MainFragmentActivity main = DriveScreens.openMain();
        TabJBoxFragment tab = (TabJBoxFragment) main.getSupportFragmentManager().findFragmentByTag("jbox");
        ListView list = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
        assertEquals("[report.txt]", DriveScreens.shownNames(list, 1).toString());
        final JDFile file = (JDFile) list.getAdapter().getItem(0);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.menu_left_rl).performClick();
        assertTrue(DriveScreens.waitFor(() -> file.getSaveFile().length() == data.length));
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(file.getSaveFile().toPath()));
        // the finished download is told as a finished transfer, not as an upload
        assertTrue(DriveScreens.waitFor(() -> "文件传输完成".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aDownloadThatStoppedPartWayContinuesFromWhatWasSaved() throws Exception {
        DriveRoutes.clear();
        final byte[] data = "first half kept, second half still on the drive".getBytes("UTF-8");
        DriveRoutes.put(-1L, "report.txt", data);
        DriveScreens.phoneOnline(true);
        ListView list = (ListView) DriveScreens.jboxTab(DriveScreens.openMain()).getView().findViewById(R.id.my_store_file_list);
        assertEquals("[report.txt]", DriveScreens.shownNames(list, 1).toString());
        final JDFile file = (JDFile) list.getAdapter().getItem(0);
        // what an earlier download of it saved before the app was closed
        file.getSaveFile().getParentFile().mkdirs();
        java.nio.file.Files.write(file.getSaveFile().toPath(), java.util.Arrays.copyOf(data, 10));
        list.getAdapter().getView(0, null, list).findViewById(R.id.menu_left_rl).performClick();
        assertTrue(DriveScreens.waitFor(() -> file.getSaveFile().length() >= data.length));
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(file.getSaveFile().toPath()));
    }

    @Test
    public void aDownloadLargerThanThePhonesFreeSpaceSaysThePhoneIsShort() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "big.bin", new byte[] {1, 2, 3});
        DriveScreens.phoneOnline(true);
        ListView list = (ListView) DriveScreens.jboxTab(DriveScreens.openMain()).getView().findViewById(R.id.my_store_file_list);
        assertEquals("[big.bin]", DriveScreens.shownNames(list, 1).toString());
        // the phone's storage has no room left; the drive has plenty
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 0, 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.menu_left_rl).performClick();
        assertTrue(DriveScreens.waitFor(() -> "big.binSD卡空间不足".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theTransferListShowsAnUploadFromQueuedToDone() throws Exception {
        DriveRoutes.clear();
        TransmissionManagerActivity transfers;
        DriveRoutes.holdUploads(true);
        try {
            transfers = uploading(localFile("trip.dat", new byte[200 * 1024]));
            final ListView running = (ListView) transfers.findViewById(R.id.transmission_contents_list);
            // listed under way while the drive takes it, and no longer once it is done
            assertEquals("[trip.dat]", DriveScreens.shownNames(running, 1).toString());
            DriveRoutes.holdUploads(false);
            assertTrue(DriveScreens.waitFor(() -> !DriveScreens.shownNames(running, 0).contains("trip.dat")));
        } finally {
            DriveRoutes.holdUploads(false);
        }
        // 已完成, chosen in the title's drop-down
        transfers.findViewById(R.id.title_type_label_layout).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        assertTrue(DriveScreens.shownNames((ListView) transfers.findViewById(R.id.transed_layout), 1).contains("trip.dat"));
        assertEquals(200 * 1024, DriveRoutes.data(DriveRoutes.ids(-1L).get(0)).length);
    }

    @Test
    public void aRunningUploadIsPausedThenDeletedFromTheTransferMenu() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            final TransmissionManagerActivity transfers = uploading(localFile("movie.dat", new byte[300 * 1024]));
            final ListView running = (ListView) transfers.findViewById(R.id.transmission_contents_list);
            assertTrue(DriveScreens.waitFor(() -> DriveScreens.shownNames(running, 0).contains("movie.dat")
                    && ((JDFile) running.getAdapter().getItem(0)).getTransmissionState() == 0));
            // the title counts the unfinished transfers
            shadowOf(Looper.getMainLooper()).idle();
            int unfinished = TransTaskManager.getInstance().getUnComleteSize();
            assertTrue(unfinished >= 1);
            TextView title = (TextView) transfers.findViewById(R.id.transmission_title).findViewById(R.id.title_text);
            assertEquals("传输中(" + unfinished + ")", title.getText().toString());

            // 全部暂停: the running upload stops and does not reach the drive once the network moves again.
            fromTheMenu(transfers, 0);
            assertEquals(1, ((JDFile) running.getAdapter().getItem(0)).getTransmissionState());
            DriveRoutes.holdUploads(false);
            assertTrue(UploadsTogetherTest.untilTheTransferThreadsHaveDone(0));
            assertTrue(DriveRoutes.names(-1L).isEmpty());

            // 全部删除, confirmed: the transfer list is empty.
            fromTheMenu(transfers, 1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(DriveScreens.waitFor(() -> running.getAdapter().getCount() == 0));
            assertEquals(View.VISIBLE, transfers.findViewById(R.id.no_transmission_contents).getVisibility());
        } finally {
            DriveRoutes.holdUploads(false);
        }
    }

    @Test
    public void theUploadChosenForDeleteIsDeletedThoughAnUploadAboveItEndedBeforeTheConfirm() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            // dlg1.dat held at the drive, then two more chosen
            final ListView first = (ListView) uploading(localFile("dlg1.dat", new byte[1024])).findViewById(R.id.transmission_contents_list);
            assertTrue(DriveScreens.waitFor(() -> ((JDFile) first.getAdapter().getItem(0)).getUploadedLength() == 1024));
            final ListView running = (ListView) uploading(localFile("dlg2.dat", new byte[200 * 1024]),
                    localFile("dlg3.dat", new byte[200 * 1024])).findViewById(R.id.transmission_contents_list);
            assertEquals("[dlg1.dat, dlg2.dat, dlg3.dat]", DriveScreens.shownNames(running, 3).toString());
            // 删除 in dlg2.dat's menu; dlg1.dat ends before the user confirms
            running.getAdapter().getView(1, null, running).findViewById(R.id.l_transmission_menu_delete).performClick();
            DriveRoutes.holdUploads(true);
            assertTrue(DriveScreens.waitFor(() -> DriveScreens.shownNames(running, 0).toString().equals("[dlg2.dat, dlg3.dat]")));
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            assertEquals("[dlg3.dat]", DriveScreens.shownNames(running, 0).toString());
        } finally {
            DriveRoutes.holdUploads(false);
        }
    }

    @Test
    public void aPhotoNamedInCapitalsShowsThePhotoIconInARowThatShowedAnotherFile() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            TransmissionManagerActivity transfers = uploading(localFile("hsa6400.txt", new byte[300 * 1024]),
                    localFile("HSA6401.JPG", new byte[300 * 1024]), localFile("HSA6402.GIF", new byte[300 * 1024]));
            ListView running = (ListView) transfers.findViewById(R.id.transmission_contents_list);
            List<String> names = DriveScreens.shownNames(running, 3);
            // the text file's row, then the same row for the photo
            View row = running.getAdapter().getView(names.indexOf("hsa6400.txt"), null, running);
            running.getAdapter().getView(names.indexOf("HSA6401.JPG"), row, running);
            ImageView icon = (ImageView) row.findViewById(R.id.transmission_item_icon);
            assertEquals(R.drawable.jpg, shadowOf(icon.getDrawable()).getCreatedFromResId());
            // on a Turkish phone, the same row for a GIF
            Locale phone = Locale.getDefault();
            Locale.setDefault(new Locale("tr", "TR"));
            try {
                running.getAdapter().getView(names.indexOf("HSA6402.GIF"), row, running);
            } finally {
                Locale.setDefault(phone);
            }
            assertEquals(R.drawable.gif, shadowOf(icon.getDrawable()).getCreatedFromResId());

            // 全部删除, confirmed
            fromTheMenu(transfers, 1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(DriveScreens.waitFor(() -> running.getAdapter().getCount() == 0));
        } finally {
            DriveRoutes.holdUploads(false);
        }
    }

    @Test
    public void theEditButtonTakesTapsAgainWhenTheUploadsAreShownAfterAnEmptyDownloadList() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            TransmissionManagerActivity transfers = uploading(localFile("esa7400.dat", new byte[300 * 1024]));
            final ListView running = (ListView) transfers.findViewById(R.id.transmission_contents_list);
            assertTrue(DriveScreens.waitFor(() -> DriveScreens.shownNames(running, 0).contains("esa7400.dat")));
            // 只看下载: no download, the empty notice and no edit
            fromTheMenu(transfers, 5);
            assertEquals(View.VISIBLE, transfers.findViewById(R.id.no_transmission_contents).getVisibility());
            assertFalse(transfers.findViewById(R.id.trans_edit).isEnabled());
            // 只看上传: the upload, which 编辑 can edit again
            fromTheMenu(transfers, 4);
            assertEquals("[esa7400.dat]", DriveScreens.shownNames(running, 1).toString());
            assertTrue(transfers.findViewById(R.id.trans_edit).isEnabled());

            // 全部删除, confirmed
            fromTheMenu(transfers, 1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(DriveScreens.waitFor(() -> running.getAdapter().getCount() == 0));
        } finally {
            DriveRoutes.holdUploads(false);
        }
    }

    @Test
    public void aTransferRowTappedInEditModeIsChosenForDelete() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            TransmissionManagerActivity transfers = uploading(localFile("tap7600.dat", new byte[300 * 1024]));
            final ListView running = (ListView) transfers.findViewById(R.id.transmission_contents_list);
            assertTrue(DriveScreens.waitFor(() -> DriveScreens.shownNames(running, 0).contains("tap7600.dat")));
            // 编辑, a tap on the row (beside its box), then 删除
            transfers.findViewById(R.id.trans_edit).performClick();
            DriveScreens.tapShownRow(running, 0);
            transfers.findViewById(R.id.file_delete_for_edit).performClick();
            assertTrue(DriveScreens.waitFor(() -> running.getAdapter().getCount() == 0));
        } finally {
            DriveRoutes.holdUploads(false);
        }
    }

    /**
     * With uploads held: file chosen for upload, its transfer page once the first 64 KB block is
     * on its way, then 全部暂停 while the drive receives that block.
     */
    static TransmissionManagerActivity pausedAfterTheFirstBlock(File file) throws Exception {
        TransmissionManagerActivity transfers = uploading(file);
        final ListView running = (ListView) transfers.findViewById(R.id.transmission_contents_list);
        assertTrue(DriveScreens.waitFor(() -> running.getAdapter().getCount() > 0
                && ((JDFile) running.getAdapter().getItem(0)).getUploadedLength() == 64 * 1024));
        fromTheMenu(transfers, 0);
        DriveRoutes.holdUploads(false);
        // the paused upload ends once the drive answered that block
        assertTrue(UploadsTogetherTest.untilTheTransferThreadsHaveDone(0));
        DriveRoutes.holdUploads(true);
        return transfers;
    }

    @Test
    public void aPausedUploadContinuesFromWhatTheDriveReceived() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            final byte[] data = new byte[200 * 1024];
            new java.util.Random(7).nextBytes(data);
            TransmissionManagerActivity transfers = pausedAfterTheFirstBlock(localFile("film.dat", data));
            ListView running = (ListView) transfers.findViewById(R.id.transmission_contents_list);
            final JDFile upload = (JDFile) running.getAdapter().getItem(0);

            // 全部开始: the upload goes on with the second block, not from 0%
            fromTheMenu(transfers, 0);
            assertTrue(String.valueOf(upload.getUploadedLength()), DriveScreens.waitFor(() -> upload.getUploadedLength() > 64 * 1024));
            DriveRoutes.holdUploads(false);
            assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(-1L).contains("film.dat")));
            assertArrayEquals(data, DriveRoutes.data(DriveRoutes.ids(-1L).get(0)));
        } finally {
            DriveRoutes.holdUploads(false);
        }
    }

    @Test
    public void aPausedUploadShowsItsProgressAfterTheAppIsStartedAgain() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            // paused after the first 64 KB of the 200 KB: 32% is kept
            pausedAfterTheFirstBlock(localFile("walk3710.dat", new byte[200 * 1024]));

            // the app is started again (a new process starts with empty transfer lists) and the
            // transfer page opened from the drive tab
            TransTaskManager.clearAlldata();
            TransmissionManagerActivity transfers = transfersFromTheDriveTab();
            ListView again = (ListView) transfers.findViewById(R.id.transmission_contents_list);
            assertEquals("[walk3710.dat]", DriveScreens.shownNames(again, 1).toString());
            View row = again.getAdapter().getView(0, null, again);
            assertEquals("32%", ((TextView) row.findViewById(R.id.transmission_item_textview)).getText().toString());

            // 全部删除, confirmed
            fromTheMenu(transfers, 1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(DriveScreens.waitFor(() -> again.getAdapter().getCount() == 0));
        } finally {
            DriveRoutes.holdUploads(false);
        }
    }

    @Test
    public void anotherFileOfTheSameNameIsNotJoinedToAnUploadDeletedPartWay() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            byte[] first = new byte[200 * 1024];
            new java.util.Random(2550).nextBytes(first);
            // paused after the first block (the drive receives it), then 全部删除
            TransmissionManagerActivity transfers = pausedAfterTheFirstBlock(localFile("流盘片段.dat", first));
            final ListView running = (ListView) transfers.findViewById(R.id.transmission_contents_list);
            fromTheMenu(transfers, 1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(DriveScreens.waitFor(() -> running.getAdapter().getCount() == 0));
            DriveRoutes.holdUploads(false);

            // another file under the same name is uploaded whole: the drive holds its bytes only
            final byte[] second = new byte[200 * 1024];
            new java.util.Random(2551).nextBytes(second);
            chooseForUpload(localFile("流盘片段.dat", second));
            assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(-1L).contains("流盘片段.dat")));
            assertArrayEquals(second, DriveRoutes.data(DriveRoutes.ids(-1L).get(0)));
        } finally {
            DriveRoutes.holdUploads(false);
        }
    }

    @Test
    public void theNextUserSeesNoneOfTheTransfersOfTheUserWhoLoggedOut() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            pausedAfterTheFirstBlock(localFile("hike3730.dat", new byte[200 * 1024]));
        } finally {
            DriveRoutes.holdUploads(false);
        }
        // the user logs out in the settings; another user signs in
        DriveScreens.logOutAndLogInAs("13900003731", "37313731");

        // the transfer page opened from the drive tab shows nothing of the first user's
        TransmissionManagerActivity transfers = transfersFromTheDriveTab();
        assertEquals("[]", DriveScreens.shownNames((ListView) transfers.findViewById(R.id.transmission_contents_list), 0).toString());
        // the first user's paused upload and pause-all mark (kept for that user) are not left to the next test
        JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        TransTaskManager.getInstance().savePauseAllstate(false);
    }

    @Test
    public void anUploadUnderWayAtALogoutIsNotFinishedForTheNextUser() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            // an upload under way (its second block held), and the user logs out
            TransmissionManagerActivity running = uploading(localFile("asa7002.dat", new byte[200 * 1024]));
            final ListView list = (ListView) running.findViewById(R.id.transmission_contents_list);
            assertTrue(DriveScreens.waitFor(() -> list.getAdapter().getCount() > 0
                    && ((JDFile) list.getAdapter().getItem(0)).getUploadedLength() == 64 * 1024));
            DriveScreens.logOutAndLogInAs("13900007001", "70017001");
        } finally {
            DriveRoutes.holdUploads(false);
        }
        DriveScreens.settle();

        // the next user's transfer page lists it neither under way nor done, and the drive has no such file
        TransmissionManagerActivity transfers = transfersFromTheDriveTab();
        assertEquals("[]", DriveScreens.shownNames((ListView) transfers.findViewById(R.id.transmission_contents_list), 0).toString());
        assertEquals("[]", DriveScreens.shownNames((ListView) transfers.findViewById(R.id.transed_layout), 0).toString());
        assertEquals("[]", DriveRoutes.names(-1L).toString());
        JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
    }

    @Test
    public void anUploadFinishedOnTheOpenTransferPageIsListedAboveTheOneFinishedBefore() throws Exception {
        DriveRoutes.clear();
        JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        uploading(localFile("osa-older.dat", new byte[1024]));
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(-1L).contains("osa-older.dat")));
        DriveScreens.settle();
        DriveRoutes.holdUploads(true);
        try {
            TransmissionManagerActivity transfers = uploading(localFile("osa-newer.dat", new byte[1024]));
            DriveRoutes.holdUploads(false);
            assertTrue(DriveScreens.waitFor(() -> TransTaskManager.getInstance().getCompleteTask().toString().contains("osa-newer.dat")));
            // 已完成, chosen in the title's drop-down, lists the newest first, as it does when opened again
            transfers.findViewById(R.id.title_type_label_layout).performClick();
            ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
            assertEquals("[osa-newer.dat, osa-older.dat]", DriveScreens.shownNames((ListView) transfers.findViewById(R.id.transed_layout), 2).toString());
        } finally {
            DriveRoutes.holdUploads(false);
            DriveScreens.settle();
            JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        }
    }

    @Test
    public void aFinishedUploadShowsTheTimeItFinishedNotTheTimeItWasChosen() throws Exception {
        DriveRoutes.clear();
        JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        SimpleDateFormat shownAs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String beforeTheEnd;
        DriveRoutes.holdUploads(true);
        try {
            uploading(localFile("slow-upload.dat", new byte[1024]));
            // the drive takes the bytes a few seconds after the file was chosen
            Thread.sleep(2500);
            beforeTheEnd = shownAs.format(new Date());
            DriveRoutes.holdUploads(false);
            assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(-1L).contains("slow-upload.dat")));
            DriveScreens.settle();
        } finally {
            DriveRoutes.holdUploads(false);
        }
        // 已完成 on the transfer page opened again from the drive tab
        TransmissionManagerActivity transfers = transfersFromTheDriveTab();
        transfers.findViewById(R.id.title_type_label_layout).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        ListView done = (ListView) transfers.findViewById(R.id.transed_layout);
        assertEquals("[slow-upload.dat]", DriveScreens.shownNames(done, 1).toString());
        String shown = ((TextView) done.getAdapter().getView(0, null, done).findViewById(R.id.file_list_item_create_time)).getText().toString();
        assertTrue(shown + " is before " + beforeTheEnd, shown.compareTo(beforeTheEnd) >= 0);
        JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
    }

    /** Finished downloads kept from the app's last run: prefix + id + ".txt". */
    static void finishedDownloads(String prefix, long... ids) throws Exception {
        for (long id : ids) {
            JDFile finished = new JDFile();
            finished.setFileId(id);
            finished.setParentId(-1L);
            finished.setFileName(prefix + id + ".txt");
            finished.setUrl(prefix + "-" + id);
            finished.setFileLength(10L);
            finished.setOperateType(3);
            finished.setIsFinished(1);
            UploadTable.insertOrUpdate(finished);
        }
    }

    /** 已完成, chosen in the title's drop-down: its list. */
    static ListView completedList(TransmissionManagerActivity transfers) {
        transfers.findViewById(R.id.title_type_label_layout).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        return (ListView) transfers.findViewById(R.id.transed_layout);
    }

    @Test
    public void aMenuOpenedOnAFinishedTransferIsClosedInTheRowReusedForAnotherInEditMode() throws Exception {
        DriveRoutes.clear();
        JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        // two finished downloads, kept from the app's last run
        finishedDownloads("rcm", 7701L, 7702L);
        TransTaskManager.clearAlldata();
        try {
            TransmissionManagerActivity transfers = transfersFromTheDriveTab();
            ListView done = completedList(transfers);
            assertEquals(2, DriveScreens.shownNames(done, 2).size());
            // the first file's menu is opened, then 编辑, and its row is reused for the other file
            View row = done.getAdapter().getView(0, null, done);
            row.findViewById(R.id.file_item_right).performClick();
            assertEquals(View.VISIBLE, row.findViewById(R.id.file_control_menu).getVisibility());
            transfers.findViewById(R.id.trans_edit).performClick();
            done.getAdapter().getView(1, row, done);
            assertEquals(View.GONE, row.findViewById(R.id.file_control_menu).getVisibility());
        } finally {
            TransTaskManager.clearAlldata();
            JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        }
    }

    @Test
    public void deletingTheLastFinishedTransferFromItsMenuShowsTheNoTransferNotice() throws Exception {
        DriveRoutes.clear();
        JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        // a finished download, kept from the app's last run
        finishedDownloads("ltd", 7711L);
        TransTaskManager.clearAlldata();
        try {
            TransmissionManagerActivity transfers = transfersFromTheDriveTab();
            ListView done = completedList(transfers);
            assertEquals("[ltd7711.txt]", DriveScreens.shownNames(done, 1).toString());
            // its menu's 删除, confirmed
            View row = done.getAdapter().getView(0, null, done);
            row.findViewById(R.id.file_item_right).performClick();
            row.findViewById(R.id.menu_right_rl).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, done.getAdapter().getCount());
            assertTrue(transfers.findViewById(R.id.no_transmission_contents).isShown());
            assertFalse(transfers.findViewById(R.id.trans_edit).isEnabled());
        } finally {
            TransTaskManager.clearAlldata();
            JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        }
    }

    @Test
    public void deletingAllTheFilesOfAFinishedFolderKeepsTheOtherFinishedTransfers() throws Exception {
        DriveRoutes.clear();
        JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        finishedDownloads("fdk", 7731L);
        JDFile folder = new JDFile();
        folder.setFileId(7732L);
        folder.setParentId(-1L);
        folder.setFileName("fdk文件夹");
        folder.setType(1);
        folder.setOperateType(3);
        folder.setIsFinished(1);
        UploadTable.insertOrUpdate(folder);
        File dir = folder.getSaveFile();
        dir.mkdirs();
        localFile("fdk-a.txt", new byte[] {1}).renameTo(new File(dir, "fdk-a.txt"));
        TransTaskManager.clearAlldata();
        try {
            TransmissionManagerActivity transfers = transfersFromTheDriveTab();
            ListView done = completedList(transfers);
            int at = DriveScreens.shownNames(done, 2).indexOf("fdk文件夹");
            done.performItemClick(done.getAdapter().getView(at, null, done), at, at);
            assertEquals("[fdk-a.txt]", DriveScreens.shownNames(done, 1).toString());
            // a long press in the folder, 全选 and 删除(1)
            done.getOnItemLongClickListener().onItemLongClick(done, null, 0, 0);
            transfers.findViewById(R.id.trans_edit).performClick();
            transfers.findViewById(R.id.file_delete_for_edit).performClick();

            // the other finished download is still listed when the app is started again
            TransTaskManager.clearAlldata();
            List<String> again = DriveScreens.shownNames(completedList(transfersFromTheDriveTab()), 2);
            assertTrue(again.toString(), again.contains("fdk7731.txt"));
        } finally {
            new File(dir, "fdk-a.txt").delete();
            dir.delete();
            TransTaskManager.clearAlldata();
            JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        }
    }

    @Test
    public void theFinishedTransfersShowWithTheirRowMenu() throws Exception {
        DriveRoutes.clear();
        JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        finishedDownloads("ftm", 7721L);
        TransTaskManager.clearAlldata();
        try {
            TransmissionManagerActivity transfers = transfersFromTheDriveTab();
            ListView done = completedList(transfers);
            assertEquals("[ftm7721.txt]", DriveScreens.shownNames(done, 1).toString());
            assertTrue(done.isShown());
            // the row's arrow opens its menu of 打开 and 删除
            View row = done.getAdapter().getView(0, null, done);
            View arrow = row.findViewById(R.id.file_item_right);
            assertNotNull(((ImageView) arrow.findViewById(R.id.file_list_item_icon)).getDrawable());
            arrow.performClick();
            View menu = row.findViewById(R.id.file_control_menu);
            assertEquals(View.VISIBLE, menu.getVisibility());
            assertEquals("打开", ((TextView) menu.findViewById(R.id.menu_left_rl).findViewById(R.id.menu_left_text)).getText().toString());
            assertEquals("删除", ((TextView) menu.findViewById(R.id.menu_right_rl).findViewById(R.id.menu_right_text)).getText().toString());
        } finally {
            TransTaskManager.clearAlldata();
            JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        }
    }

    /** A paused upload and a paused download, kept from the app's last run: prefix-up.dat and prefix-down.dat. */
    static void pausedUploadAndDownload(String prefix, long downloadId) throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        JDFile upload = new JDFile(localFile(prefix + "-up.dat", new byte[1024]).getPath(), -1L);
        upload.setOperateType(4);
        JDFile download = new JDFile();
        download.setFileId(downloadId);
        download.setParentId(-1L);
        download.setFileName(prefix + "-down.dat");
        download.setUrl(prefix + "-" + downloadId);
        download.setFileLength(10L);
        download.setOperateType(3);
        for (JDFile f : new JDFile[] {upload, download}) {
            f.setIsFinished(2);
            f.setTransmissionState(1);
            UploadTable.insertOrUpdate(f);
        }
        TransTaskManager.getInstance().savePauseAllstate(true);
        TransTaskManager.clearAlldata();
    }

    @Test
    public void deletingAllTheUploadsShownByTheUploadFilterKeepsTheDownload() throws Exception {
        pausedUploadAndDownload("osa", 7601L);
        try {
            TransmissionManagerActivity transfers = transfersFromTheDriveTab();
            DriveScreens.runStartedServices();
            ListView running = (ListView) transfers.findViewById(R.id.transmission_contents_list);
            assertEquals("[osa-up.dat, osa-down.dat]", DriveScreens.shownNames(running, 2).toString());
            // 只看上传, then a long press, 全选 and 删除(1)
            fromTheMenu(transfers, 4);
            running.getOnItemLongClickListener().onItemLongClick(running, null, 0, 0);
            transfers.findViewById(R.id.trans_edit).performClick();
            transfers.findViewById(R.id.file_delete_for_edit).performClick();

            // the download is still listed when the app is started again
            TransTaskManager.clearAlldata();
            ListView again = (ListView) transfersFromTheDriveTab().findViewById(R.id.transmission_contents_list);
            assertEquals("[osa-down.dat]", DriveScreens.shownNames(again, 1).toString());
        } finally {
            TransTaskManager.getInstance().savePauseAllstate(false);
            TransTaskManager.clearAlldata();
            JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        }
    }

    @Test
    public void theTitleCountsTheFilesThatReplaceAFolderUploadStartedAgain() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        // a folder of two files whose upload was paused when the app last ran
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tfc9800");
        dir.mkdirs();
        localFile("tfc9800/a.dat", new byte[200 * 1024]);
        localFile("tfc9800/b.dat", new byte[200 * 1024]);
        JDFile folder = JDFile.getUploadJdFile(dir.getPath(), -1L);
        folder.setType(1);
        folder.setOperateType(4);
        folder.setIsFinished(2);
        folder.setTransmissionState(1);
        UploadTable.insertOrUpdate(folder);
        TransTaskManager.getInstance().savePauseAllstate(true);
        TransTaskManager.clearAlldata();
        DriveRoutes.holdUploads(true);
        try {
            TransmissionManagerActivity transfers = transfersFromTheDriveTab();
            DriveScreens.runStartedServices();
            final ListView running = (ListView) transfers.findViewById(R.id.transmission_contents_list);
            assertEquals("[tfc9800]", DriveScreens.shownNames(running, 1).toString());
            // the paused row's button shows its state's picture alone; once started, its files take its place
            ImageView flag = (ImageView) running.getAdapter().getView(0, null, running).findViewById(R.id.transmission_item_flag);
            assertNull(flag.getDrawable());
            flag.performClick();
            assertTrue(DriveScreens.waitFor(() -> DriveScreens.shownNames(running, 0).size() == 2));
            shadowOf(Looper.getMainLooper()).idle();
            TextView title = (TextView) transfers.findViewById(R.id.transmission_title).findViewById(R.id.title_text);
            assertEquals("传输中(2)", title.getText().toString());
        } finally {
            DriveRoutes.holdUploads(false);
            TransTaskManager.getInstance().savePauseAllstate(false);
            TransTaskManager.clearAlldata();
            JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        }
    }

    @Test
    public void theUploadFilterStaysChosenWhenTheTransferPageIsShownAgainAfterItsSettings() throws Exception {
        pausedUploadAndDownload("ofk", 7611L);
        try {
            DriveScreens.jboxTab(DriveScreens.openMain()).getView().findViewById(R.id.l_right_trans).performClick();
            ActivityController<TransmissionManagerActivity> page = Robolectric.buildActivity(TransmissionManagerActivity.class, nextStarted()).setup();
            ListView running = (ListView) page.get().findViewById(R.id.transmission_contents_list);
            assertEquals("[ofk-up.dat, ofk-down.dat]", DriveScreens.shownNames(running, 2).toString());
            // 只看上传, then 设置 from the same menu, and Back
            fromTheMenu(page.get(), 4);
            fromTheMenu(page.get(), 6);
            Intent settings = nextStarted();
            assertEquals(com.weltetia.cloud.jbox.activity.SettingActivity.class.getName(), settings.getComponent().getClassName());
            page.pause().stop();
            Robolectric.buildActivity(com.weltetia.cloud.jbox.activity.SettingActivity.class, settings).setup().pause().stop().destroy();
            page.restart().start().resume();
            assertEquals("[ofk-up.dat]", DriveScreens.shownNames(running, 2).toString());
        } finally {
            TransTaskManager.getInstance().savePauseAllstate(false);
            TransTaskManager.clearAlldata();
            JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        }
    }

    /**
     * With uploads held: the file chosen for the root, then for the folder tapped in the
     * upload-path page, both under way; the transfer page's row of the root's upload.
     */
    static View rootRowOfTwoUploads(File data, String folderName, long folder) throws Exception {
        uploading(data);
        ChooseUploadPathActivity choose = Robolectric.buildActivity(ChooseUploadPathActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChooseUploadPathActivity.class)
                        .putExtra("choosefiles", new String[] {data.getPath()})).setup().get();
        ListView dirs = (ListView) choose.findViewById(R.id.listview);
        assertEquals("[" + folderName + "]", DriveScreens.shownNames(dirs, 1).toString());
        dirs.performItemClick(null, 0, 0);
        choose.findViewById(R.id.choose).performClick();
        Intent opened = nextStarted();
        DriveScreens.runStartedServices();
        TransmissionManagerActivity transfers = Robolectric.buildActivity(TransmissionManagerActivity.class, opened).setup().get();
        final ListView running = (ListView) transfers.findViewById(R.id.transmission_contents_list);
        assertTrue(DriveScreens.waitFor(() -> DriveScreens.shownNames(running, 0).size() == 2
                && ((JDFile) running.getAdapter().getItem(0)).getUploadedLength() == 64 * 1024
                && ((JDFile) running.getAdapter().getItem(1)).getUploadedLength() == 64 * 1024));
        int root = ((JDFile) running.getAdapter().getItem(0)).getParentId() == folder ? 1 : 0;
        return running.getAdapter().getView(root, null, running);
    }

    @Test
    public void deletingTheRunningUploadToOneFolderLeavesTheSameFilesUploadToAnother() throws Exception {
        DriveRoutes.clear();
        final long folder = DriveRoutes.put(-1L, "tkd8821", null);
        DriveRoutes.holdUploads(true);
        try {
            // the root's upload deleted from its row's menu while both go on: the folder's goes on
            rootRowOfTwoUploads(localFile("tkd8822.dat", new byte[200 * 1024]), "tkd8821", folder)
                    .findViewById(R.id.l_transmission_menu_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            DriveRoutes.holdUploads(false);
            assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(folder).contains("tkd8822.dat")));
        } finally {
            DriveRoutes.holdUploads(false);
        }
    }

    @Test
    public void pausingOrDeletingTheUploadToOneFolderLeavesTheSameFilesUploadToAnother() throws Exception {
        DriveRoutes.clear();
        final long folder = DriveRoutes.put(-1L, "tkc8811", null);
        DriveRoutes.holdUploads(true);
        try {
            // the root's upload paused with its row's button: the folder's goes on
            rootRowOfTwoUploads(localFile("tkc8812.dat", new byte[200 * 1024]), "tkc8811", folder)
                    .findViewById(R.id.transmission_item_flag).performClick();
            DriveRoutes.holdUploads(false);
            assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(folder).contains("tkc8812.dat")));
            assertFalse(DriveRoutes.names(-1L).contains("tkc8812.dat"));
            DriveScreens.settle();

            // the paused one deleted from its row's menu: the folder's finished upload is still listed after a new start
            final ListView paused = (ListView) transfersFromTheDriveTab().findViewById(R.id.transmission_contents_list);
            assertEquals("[tkc8812.dat]", DriveScreens.shownNames(paused, 1).toString());
            paused.getAdapter().getView(0, null, paused).findViewById(R.id.l_transmission_menu_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            assertTrue(DriveScreens.waitFor(() -> paused.getAdapter().getCount() == 0));
            TransTaskManager.clearAlldata();
            TransmissionManagerActivity again = transfersFromTheDriveTab();
            again.findViewById(R.id.title_type_label_layout).performClick();
            ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
            assertTrue(DriveScreens.shownNames((ListView) again.findViewById(R.id.transed_layout), 1).contains("tkc8812.dat"));
        } finally {
            DriveRoutes.holdUploads(false);
        }
    }

    @Test
    public void anUploadLeftUnderWayGoesOnWhenWiFiComesBackAfterAStartOnMobileData() throws Exception {
        DriveRoutes.clear();
        JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        // an upload under way when the app last ended, kept waiting for its next start
        final byte[] data = new byte[1024];
        new java.util.Random(9100).nextBytes(data);
        JDFile upload = new JDFile(localFile("sea9100.dat", data).getPath(), -1L);
        upload.setOperateType(4);
        upload.setIsFinished(2);
        upload.setTransmissionState(-1);
        UploadTable.insertOrUpdate(upload);
        TransTaskManager.clearAlldata();
        try {
            // the app starts on mobile data (transfers on Wi-Fi only, the drive's default): it waits
            DriveScreens.phoneOnline(false);
            DriveScreens.openMain();
            Thread.sleep(1000);
            assertFalse(DriveRoutes.names(-1L).contains("sea9100.dat"));

            // Wi-Fi comes back, as the system tells it
            DriveScreens.phoneOnline(true);
            Application app = RuntimeEnvironment.getApplication();
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo())
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
            assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(-1L).contains("sea9100.dat")));
            assertArrayEquals(data, DriveRoutes.data(DriveRoutes.ids(-1L).get(0)));
        } finally {
            TransTaskManager.clearAlldata();
            JCloudDatabaseHelper.getDatabase().delete(UploadTable.TB_NAME, null, null);
        }
    }

    @Test
    public void theTransferPageShownAgainAfterAShareFromAnotherAppFollowsItsUploadToTheEnd() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            DriveScreens.phoneOnline(true);
            Intent opened = chooseForUpload(localFile("asb9600.dat", new byte[300 * 1024]));
            DriveScreens.runStartedServices();
            ActivityController<TransmissionManagerActivity> page = Robolectric.buildActivity(TransmissionManagerActivity.class, opened).setup();
            final ListView running = (ListView) page.get().findViewById(R.id.transmission_contents_list);
            assertTrue(DriveScreens.waitFor(() -> DriveScreens.shownNames(running, 0).contains("asb9600.dat")));

            // the user goes to another app and shares a file into the drive; its transfer page is left with Back
            page.pause().stop();
            File sharedFile = new File(System.getProperty("java.io.tmpdir"), "asb9601.txt");
            java.nio.file.Files.write(sharedFile.toPath(), new byte[] {1});
            Intent send = new Intent(RuntimeEnvironment.getApplication(), UploadShareFileActivity.class).setAction(Intent.ACTION_SEND)
                    .setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sharedFile));
            Robolectric.buildActivity(UploadShareFileActivity.class, send).setup();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            Intent second = nextStarted();
            assertEquals(TransmissionManagerActivity.class.getName(), second.getComponent().getClassName());
            ActivityController<TransmissionManagerActivity> sharePage = Robolectric.buildActivity(TransmissionManagerActivity.class, second).setup();
            final ListView shared = (ListView) sharePage.get().findViewById(R.id.transmission_contents_list);

            // the first upload ends while the share's transfer page is shown; that page is left with Back
            DriveRoutes.holdUploads(false);
            assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(-1L).contains("asb9600.dat")
                    && !DriveScreens.shownNames(shared, 0).contains("asb9600.dat")));
            sharePage.pause().stop().destroy();

            // back on the first transfer page, its upload is no longer listed as running
            page.restart().start().resume();
            assertTrue(DriveScreens.shownNames(running, 0).toString(),
                    DriveScreens.waitFor(() -> !DriveScreens.shownNames(running, 0).contains("asb9600.dat")));
        } finally {
            DriveRoutes.holdUploads(false);
        }
    }

    @Test
    public void anUploadChosenWhileTheTransferPageIsHiddenIsListedThereWhileUnderWay() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.holdUploads(true);
        try {
            DriveScreens.phoneOnline(true);
            Intent opened = chooseForUpload(localFile("hup9700.dat", new byte[200 * 1024]));
            DriveScreens.runStartedServices();
            ActivityController<TransmissionManagerActivity> page = Robolectric.buildActivity(TransmissionManagerActivity.class, opened).setup();
            final ListView running = (ListView) page.get().findViewById(R.id.transmission_contents_list);
            assertTrue(DriveScreens.waitFor(() -> DriveScreens.shownNames(running, 0).contains("hup9700.dat")));

            // pages in front of it choose another file for upload; the transfer page they open is left with Back
            page.pause().stop();
            Intent second = chooseForUpload(localFile("hup9701.dat", new byte[200 * 1024]));
            DriveScreens.runStartedServices();
            Robolectric.buildActivity(TransmissionManagerActivity.class, second).setup().pause().stop().destroy();

            // back on the first transfer page, the second upload is listed under way with the first
            page.restart().start().resume();
            assertTrue(DriveScreens.shownNames(running, 0).toString(),
                    DriveScreens.waitFor(() -> DriveScreens.shownNames(running, 0).contains("hup9701.dat")));
            assertFalse(DriveRoutes.names(-1L).contains("hup9701.dat"));
            // and its title counts both
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("传输中(" + running.getAdapter().getCount() + ")",
                    ((TextView) page.get().findViewById(R.id.transmission_title).findViewById(R.id.title_text)).getText().toString());
        } finally {
            DriveRoutes.holdUploads(false);
        }
    }

    /** The item at this position of the transfer page's menu, tapped. */
    static void fromTheMenu(TransmissionManagerActivity transfers, int item) {
        transfers.findViewById(R.id.right_setting).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, item, item);
    }

    /**
     * The transfer page the app opens once the files are chosen for upload, with the phone online,
     * once it has read the finished transfers (its reading replaces the list the app keeps).
     */
    static TransmissionManagerActivity uploading(File... files) throws Exception {
        DriveScreens.phoneOnline(true);
        Intent opened = chooseForUpload(files);
        DriveScreens.runStartedServices();
        final List<JDFile> finished = TransTaskManager.getInstance().getCompleteTask();
        TransmissionManagerActivity page = Robolectric.buildActivity(TransmissionManagerActivity.class, opened).setup().get();
        assertTrue(DriveScreens.waitFor(() -> TransTaskManager.getInstance().getCompleteTask() != finished));
        return page;
    }

    /** The transfer page, opened from the drive tab of the main screen. */
    static TransmissionManagerActivity transfersFromTheDriveTab() throws Exception {
        DriveScreens.jboxTab(DriveScreens.openMain()).getView().findViewById(R.id.l_right_trans).performClick();
        Intent opened = nextStarted();
        assertEquals(TransmissionManagerActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(TransmissionManagerActivity.class, opened).setup().get();
    }
}
