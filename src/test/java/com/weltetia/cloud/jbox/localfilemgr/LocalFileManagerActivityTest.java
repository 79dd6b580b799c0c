package com.weltetia.cloud.jbox.localfilemgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.activity.SearchableActivity;
import com.weltetia.cloud.jbox.domain.JDFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Consumer;
import java.util.List;

/**
 * Local copies: a downloaded folder opened on the jbox tab with no network shows the files
 * kept on the phone, and its search bar searches the drive.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalFileManagerActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /**
     * The local copy of the drive's root folder named (its folder on the phone filled by download),
     * opened from the jbox tab with no network once the tab lists shown entries.
     */
    static LocalFileManagerActivity openedOffline(String name, int shown, Consumer<File> download) throws Exception {
        DriveScreens.phoneOnline(true);
        MainFragmentActivity main = DriveScreens.openMain();
        ListView list = (ListView) DriveScreens.jboxTab(main).getView().findViewById(R.id.my_store_file_list);
        int p = DriveScreens.shownNames(list, shown).indexOf(name);
        File folder = ((JDFile) list.getAdapter().getItem(p)).getSaveFile();
        folder.mkdirs();
        download.accept(folder);
        return tappedOffline(main, list, p);
    }

    /** The local copy the list's row p opens when tapped with no network. */
    static LocalFileManagerActivity tappedOffline(MainFragmentActivity main, ListView list, int p) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        return Robolectric.buildActivity(LocalFileManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void write(File file, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aDownloadedFolderOpensOfflineWithItsLocalCopies() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "notes", null);
        LocalFileManagerActivity local = openedOffline("notes", 1, f -> write(new File(f, "plan.txt"), "kept offline".getBytes()));
        assertEquals("notes", ((TextView) local.findViewById(R.id.title_text)).getText().toString());
        ListView files = (ListView) local.findViewById(R.id.my_store_file_list);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("plan.txt", ((JDFile) files.getAdapter().getItem(0)).getFileName());
        // no search was opened: its history and 清除历史记录 wait hidden
        assertFalse(local.findViewById(R.id.serMemoryList).isShown());
        // the copy, tapped, opens in another app
        files.performItemClick(null, 0, 0);
        Intent view = shadowOf(local).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("kept offline", new String(java.nio.file.Files.readAllBytes(new File(view.getData().getPath()).toPath())));
    }

    /** Back in a folder of the local copy goes up to the copy, as the title bar's arrow does. */
    @Test
    public void backInAFolderOfTheLocalCopyGoesUpToIt() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "notes", null);
        LocalFileManagerActivity local = openedOffline("notes", 1, f -> new File(f, "trips").mkdirs());
        ListView files = (ListView) local.findViewById(R.id.my_store_file_list);
        files.performItemClick(null, 0, 0);
        TextView title = (TextView) local.findViewById(R.id.title_text);
        assertEquals("trips", title.getText().toString());
        local.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        local.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(local.isFinishing());
        assertEquals("notes", title.getText().toString());
    }

    @Test
    public void anEmptyLocalCopyShowsTheNoFileNoticeAndButtonsThatCanBeSeen() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "lfm9530", null);
        LocalFileManagerActivity local = openedOffline("lfm9530", 1, f -> { });
        ViewGroup notice = (ViewGroup) local.findViewById(R.id.loacal_file_no_file);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("没有文件", ((TextView) notice.getChildAt(0)).getText().toString());
        assertNotNull(((ImageView) ((ViewGroup) local.findViewById(R.id.back_left)).getChildAt(0)).getDrawable());
        for (int id : new int[] {R.id.right_setting, R.id.right_trans, R.id.right_upload, R.id.serach_icon}) {
            assertNotNull(((ImageView) local.findViewById(id)).getDrawable());
        }
        // the edit bar's download and delete keep their words and wait, hidden, for edit mode
        for (int id : new int[] {R.id.file_download_for_edit, R.id.file_delete_for_edit}) {
            TextView edit = (TextView) local.findViewById(id);
            assertTrue(!edit.isShown() && edit.getText().length() > 0);
        }
    }

    /** The bottom of view v, in window pixels, at or above the top of view below it (which has a height). */
    static boolean above(View v, View below) {
        int[] a = new int[2], b = new int[2];
        v.getLocationInWindow(a);
        below.getLocationInWindow(b);
        return below.getHeight() > 0 && a[1] + v.getHeight() <= b[1];
    }

    /** A list scrolled to its end: its last row. */
    static View lastRow(ListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(list.getChildCount() - 1);
    }

    @Test
    public void theSearchBarSearchesTheDriveForTheTypedKeyword() throws Exception {
        DriveRoutes.clear();
        long notes = DriveRoutes.put(-1L, "notes", null);
        for (int i = 0; i < 30; i++) {
            DriveRoutes.put(notes, "budget" + i + ".xls", new byte[] {8});
        }
        DriveRoutes.put(notes, "holiday.jpg", new byte[] {7});
        DriveScreens.phoneOnline(true);
        MainFragmentActivity main = DriveScreens.openMain();
        ListView list = (ListView) DriveScreens.jboxTab(main).getView().findViewById(R.id.my_store_file_list);
        assertEquals("[notes]", DriveScreens.shownNames(list, 1).toString());
        File saved = ((JDFile) list.getAdapter().getItem(0)).getSaveFile();
        saved.mkdirs();
        for (int i = 0; i < 30; i++) {
            write(new File(saved, "copy" + i + ".txt"), new byte[] {1});
        }
        LocalFileManagerActivity local = tappedOffline(main, list, 0);

        DriveScreens.phoneOnline(true);
        local.findViewById(R.id.right_trans).performClick();
        // the search bar opens under a full list of local copies
        assertTrue(above(lastRow((ListView) local.findViewById(R.id.my_store_file_list)), local.findViewById(R.id.jbox_serach_layout)));
        ((EditText) local.findViewById(R.id.jbox_serach_edit)).setText("budget");
        local.findViewById(R.id.serach_icon).performClick();
        Intent opened = shadowOf(local).getNextStartedActivity();
        assertEquals(SearchableActivity.class.getName(), opened.getComponent().getClassName());
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, opened).setup().get();
        assertEquals("budget", ((EditText) search.findViewById(R.id.jbox_serach_edit)).getText().toString());
        ListView found = (ListView) search.findViewById(R.id.search_file_list);
        List<String> names = DriveScreens.shownNames(found, 30);
        assertTrue(names.toString(), names.contains("budget0.xls") && !names.contains("holiday.jpg"));
        // the page's back button stays under the many results
        assertTrue(above(lastRow(found), search.findViewById(R.id.back_left)));
    }

    @Test
    public void aPhotoFromTheUploadMenuGoesToTheFolderChosenBeforeTheCameraOpens() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "notes", null);
        long album = DriveRoutes.put(-1L, "album4400", null);
        LocalFileManagerActivity local = openedOffline("notes", 2, f -> { });
        DriveScreens.phoneOnline(true);
        File photo = photoTaken(local, "album4400", new byte[20 * 1024]);
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(album).contains(photo.getName())));
        DriveScreens.settle();
    }

    /** A photo of data taken from the upload menu's 拍照上传 into the folder chosen first; the camera's file. */
    static File photoTaken(LocalFileManagerActivity local, String folder, byte[] data) throws Exception {
        // upload, 拍照上传: the folder for the photo is chosen first, then the camera opens
        local.findViewById(R.id.right_upload).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ListView dirs = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.choose_dir_list) != null) {
                dirs = (ListView) shown.findViewById(R.id.choose_dir_list);
            }
        }
        assertNotNull("no folder choice before the camera", dirs);
        int target = DriveScreens.shownNames(dirs, 2).indexOf(folder);
        dirs.performItemClick(dirs.getAdapter().getView(target, null, dirs), target, target);
        dirs.getRootView().findViewById(R.id.newdir).performClick();
        Intent camera;
        do {
            camera = shadowOf(local).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        out.write(data);
        out.close();
        shadowOf(local).receiveResult(camera, Activity.RESULT_OK, null);
        return photo;
    }

    @Test
    public void aSecondPhotoTakenWhileTheFirstUploadsIsUploadedToo() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "notes", null);
        long album = DriveRoutes.put(-1L, "album4401", null);
        LocalFileManagerActivity local = openedOffline("notes", 2, f -> { });
        DriveScreens.phoneOnline(true);
        byte[] second = new byte[20 * 1024];
        java.util.Arrays.fill(second, (byte) 7);
        // a slow network: the first photo is still on its way when the second is taken
        DriveRoutes.holdUploads(true);
        try {
            photoTaken(local, "album4401", new byte[20 * 1024]);
            photoTaken(local, "album4401", second);
        } finally {
            DriveRoutes.holdUploads(false);
        }
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.ids(album).size() == 2));
        // each as taken, listed by name, the first taken first
        List<Long> photos = DriveRoutes.ids(album);
        assertArrayEquals(new byte[20 * 1024], DriveRoutes.data(photos.get(0)));
        assertArrayEquals(second, DriveRoutes.data(photos.get(1)));
        DriveScreens.settle();
    }

    @Test
    public void aFolderOpenedInTheThumbnailViewKeepsTheThumbnailView() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "leadsa6000", null);
        LocalFileManagerActivity local = openedOffline("leadsa6000", 1, f -> { new File(f, "inner").mkdirs(); new File(f, "outer").mkdirs(); });

        // the list alone is shown; settings, 缩略图: the folder shows as thumbnails, side by side; a folder opened there keeps them
        GridView grid = (GridView) local.findViewById(R.id.my_store_file_grid);
        assertFalse(grid.isShown());
        local.findViewById(R.id.right_setting).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("缩略图", menu.getAdapter().getItem(1).toString());
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop()); // side by side
        String first = ((JDFile) grid.getAdapter().getItem(0)).getFileName();
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals(first, ((TextView) local.findViewById(R.id.title_text)).getText().toString());
        local.findViewById(R.id.right_setting).performClick();
        menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("列表", menu.getAdapter().getItem(1).toString());
    }

    @Test
    public void anEmptyLocalCopyInARowThatHeldAnotherFileShowsNoSize() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "leads2a6201", null);
        LocalFileManagerActivity local = openedOffline("leads2a6201", 1, f -> {
            write(new File(f, "full.txt"), new byte[2048]);
            write(new File(f, "empty.txt"), new byte[0]);
        });
        ListView files = (ListView) local.findViewById(R.id.my_store_file_list);
        assertEquals(2, files.getAdapter().getCount());
        int full = "full.txt".equals(((JDFile) files.getAdapter().getItem(0)).getFileName()) ? 0 : 1;
        assertEquals("", DriveScreens.sizeShownAfterReuse(files, full, 1 - full));
    }

    @Test
    public void aRowWhoseMenuWasOpenShowsTheNextFileWithItsMenuClosed() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "hsa6402", null);
        LocalFileManagerActivity local = openedOffline("hsa6402", 1, f -> {
            write(new File(f, "hsa-a.txt"), new byte[] {1});
            write(new File(f, "hsa-b.txt"), new byte[] {2});
        });
        ListView files = (ListView) local.findViewById(R.id.my_store_file_list);
        assertEquals(2, files.getAdapter().getCount());
        // the first file's menu is opened, then its row is reused for the second file
        View row = files.getAdapter().getView(0, null, files);
        row.findViewById(R.id.file_list_item_menu).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.file_control_menu).getVisibility());
        files.getAdapter().getView(1, row, files);
        assertEquals(View.GONE, row.findViewById(R.id.file_control_menu).getVisibility());
    }

    @Test
    public void deletingTheLastLocalCopyShowsTheNoFileNotice() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "esa7402", null);
        LocalFileManagerActivity local = openedOffline("esa7402", 1, f -> write(new File(f, "esa7403.txt"), new byte[] {3}));
        ListView files = (ListView) local.findViewById(R.id.my_store_file_list);
        assertEquals(View.GONE, local.findViewById(R.id.loacal_file_no_file).getVisibility());
        // the file's menu, 删除, confirmed
        View row = files.getAdapter().getView(0, null, files);
        row.findViewById(R.id.file_list_item_menu).performClick();
        row.findViewById(R.id.menu_right_image).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
        assertEquals(0, files.getAdapter().getCount());
        assertEquals(View.VISIBLE, local.findViewById(R.id.loacal_file_no_file).getVisibility());
    }

    @Test
    public void deletingAFolderOfTheLocalCopyDeletesTheFoldersInsideItToo() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "lfm7312", null);
        final File[] trip = new File[1];
        LocalFileManagerActivity local = openedOffline("lfm7312", 1, f -> {
            trip[0] = new File(f, "trip");
            new File(trip[0], "day1").mkdirs();
            write(new File(trip[0], "day1/beach.jpg"), new byte[] {7});
        });
        ListView files = (ListView) local.findViewById(R.id.my_store_file_list);
        // the folder's menu, 删除, confirmed: it goes with all it holds
        View row = files.getAdapter().getView(0, null, files);
        row.findViewById(R.id.file_list_item_menu).performClick();
        row.findViewById(R.id.menu_right_image).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ok).performClick();
        assertFalse(trip[0].exists());
        assertEquals(0, files.getAdapter().getCount());
    }

    @Test
    public void aFolderDownloadedFromItsMenuOpensOfflineWithItsFile() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(DriveRoutes.put(-1L, "tfa8405", null), "tfa8405.txt", new byte[] {5});
        DriveScreens.phoneOnline(true);
        MainFragmentActivity main = DriveScreens.openMain();
        ListView list = (ListView) DriveScreens.jboxTab(main).getView().findViewById(R.id.my_store_file_list);
        assertEquals("[tfa8405]", DriveScreens.shownNames(list, 1).toString());
        // the folder's menu: 下载, confirmed; the transfer page opens
        list.getAdapter().getView(0, null, list).findViewById(R.id.menu_left_rl).performClick();
        ((com.jd.smart.activity.PromptDialog) ShadowDialog.getLatestDialog()).getConfirmView().performClick();
        assertEquals(com.weltetia.cloud.jbox.activity.TransmissionManagerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        final File folder = ((JDFile) list.getAdapter().getItem(0)).getSaveFile();
        assertTrue(DriveScreens.waitFor(() -> folder.list() != null && folder.list().length == 1 && folder.listFiles()[0].length() == 1));
        DriveScreens.settle();

        // with no network the folder opens its copy on the phone, with the file
        LocalFileManagerActivity local = tappedOffline(main, list, 0);
        assertEquals(1, ((ListView) local.findViewById(R.id.my_store_file_list)).getAdapter().getCount());
    }
}
