package com.weltetia.cloud.jbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.jd.smart.stub.Reply;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Album backup: a cloud album folder tapped on the jbox tab opens the album screen with the
 * album's name and the photos backed up into it, with their thumbnails.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPhotoActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** The drive folder album, named a cloud album, opened from the jbox tab: its album screen. */
    static StartPhotoActivity openAlbum(long album, String name) throws Exception {
        return Robolectric.buildActivity(StartPhotoActivity.class, albumIntent(album, name)).setup().get();
    }

    /** What a tap on the cloud album folder in the jbox tab opens. */
    static Intent albumIntent(long album, String name) throws Exception {
        // The album list the phone keeps from its last sync names this folder as a cloud album
        // (none are left in memory from albums another test's phone made).
        HttpTransmissionService.cloudAlbums.clear();
        JSONObject one = new JSONObject().put("fileId", album).put("fileName", name);
        JDBaseActivity.getAppPreferences().edit().putString("cloud_flag",
                new JSONObject().put("totalCount", 1).put("list", new JSONArray().put(one)).toString()).commit();
        DriveScreens.phoneOnline(true);
        MainFragmentActivity main = DriveScreens.openMain();
        ListView list = (ListView) DriveScreens.jboxTab(main).getView().findViewById(R.id.my_store_file_list);
        assertEquals("[" + name + "]", DriveScreens.shownNames(list, 1).toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(StartPhotoActivity.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    @Test
    public void aCloudAlbumFolderOpensTheAlbumWithItsPhotos() throws Exception {
        DriveRoutes.clear();
        long album = DriveRoutes.put(-1L, "我的手机相册", null);
        long beach = DriveRoutes.put(album, "beach.jpg", new byte[] {1, 2, 3});
        final StartPhotoActivity photos = openAlbum(album, "我的手机相册");
        assertEquals("我的手机相册", ((TextView) photos.findViewById(R.id.title_text)).getText().toString());
        assertTrue(DriveScreens.waitFor(() -> photos.adapter.getAllData().size() == 1));
        assertEquals("beach.jpg", photos.adapter.getAllData().get(0).getFileName());
        // the album title's drop-down shows its arrow
        assertTrue(photos.findViewById(R.id.spinner).getHeight() > 0);
        // its thumbnail is fetched from the drive into the picture cache
        final File thumb = new File(FileUtils.getImageCachePath("file_" + beach));
        assertTrue(DriveScreens.waitFor(() -> thumb.length() == 3));
    }

    @Test
    public void anEmptyCloudAlbumShowsTheEmptyNotice() throws Exception {
        DriveRoutes.clear();
        final StartPhotoActivity photos = openAlbum(DriveRoutes.put(-1L, "sba相册", null), "sba相册");
        // the album's list has come back (the grid gets its adapter then), with no photo in it
        assertTrue(DriveScreens.waitFor(() -> ((GridView) photos.findViewById(R.id.my_store_file_grid)).getAdapter() != null));
        assertEquals(0, photos.adapter.getCount());
        assertEquals(View.VISIBLE, photos.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void anAlbumStillLoadingDoesNotSayItHasNoFiles() throws Exception {
        DriveRoutes.clear();
        long album = DriveRoutes.put(-1L, "slb相册", null);
        DriveRoutes.put(album, "sea.jpg", new byte[] {1, 2, 3});
        Intent opened = albumIntent(album, "slb相册");
        // the album's list is slow to come back
        BackendServer server = BackendServer.start();
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        server.on("/j/service/getFileList", request -> {
            asked.countDown();
            release.await(10, TimeUnit.SECONDS);
            return Reply.text(503, "");
        });
        try {
            StartPhotoActivity photos = Robolectric.buildActivity(StartPhotoActivity.class, opened).setup().get();
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            assertFalse(photos.findViewById(R.id.empty_view).isShown());
        } finally {
            release.countDown();
            new DriveRoutes().register(server);
        }
    }

    @Test
    public void theAlbumsButtonsAndItsEmptyNoticeCanBeSeen() throws Exception {
        DriveRoutes.clear();
        final StartPhotoActivity photos = openAlbum(DriveRoutes.put(-1L, "sbb相册", null), "sbb相册");
        assertTrue(DriveScreens.waitFor(() -> ((GridView) photos.findViewById(R.id.my_store_file_grid)).getAdapter() != null));
        assertEquals("没有文件", ((TextView) ((ViewGroup) photos.findViewById(R.id.empty_view)).getChildAt(0)).getText().toString());
        assertEquals("上传至此", ((TextView) ((ViewGroup) photos.findViewById(R.id.right_upload)).getChildAt(0)).getText().toString());
        for (int id : new int[] {R.id.back_left, R.id.l_right_trans, R.id.right_setting}) {
            assertNotNull(((ImageView) ((ViewGroup) photos.findViewById(id)).getChildAt(0)).getDrawable());
        }
        // the edit mode's delete, which says 删除(n) there, is not a blank strip outside it
        assertFalse(photos.findViewById(R.id.file_delete_for_edit).isShown());
    }

    @Test
    public void aPhotoSelectedInTheAlbumIsMarkedInTheGridAndInTheList() throws Exception {
        DriveRoutes.clear();
        long album = DriveRoutes.put(-1L, "psm相册", null);
        DriveRoutes.put(album, "psm9603-a.jpg", new byte[] {1});
        DriveRoutes.put(album, "psm9603-b.jpg", new byte[] {2});
        final StartPhotoActivity photos = openAlbum(album, "psm相册");
        assertTrue(DriveScreens.waitFor(() -> photos.adapter.getCount() == 2));
        final GridView grid = (GridView) photos.findViewById(R.id.my_store_file_grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertTrue(DriveScreens.waitFor(() -> grid.getChildCount() == 2));
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(1).getTop()); // side by side
        View cover = grid.getChildAt(0).findViewById(R.id.file_cover_item_image);
        assertTrue(cover.isShown() && cover.getHeight() > 0);
        assertFalse(grid.getChildAt(1).findViewById(R.id.file_cover_item_image).isShown());
        // out of editing, the menu's list, and a long press there
        photos.findViewById(R.id.back_left).performClick();
        photos.findViewById(R.id.right_setting).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
        try {
            ListView list = (ListView) photos.findViewById(R.id.my_store_file_list);
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ImageView mark = (ImageView) list.getChildAt(0).findViewById(R.id.file_select_item_image);
            assertTrue(mark.isShown());
            assertNotNull(mark.getDrawable());
            assertFalse(list.getChildAt(1).findViewById(R.id.file_select_item_image).isShown());
        } finally {
            JDBaseActivity.getAppPreferences().edit().remove("display_mode").commit();
        }
    }

    @Test
    public void anAlbumChosenFromTheTitleKeepsItsNameWhenEditingEnds() throws Exception {
        DriveRoutes.clear();
        long first = DriveRoutes.put(-1L, "esa相册一", null);
        long second = DriveRoutes.put(-1L, "esa相册二", null);
        DriveRoutes.put(second, "esa7401.jpg", new byte[] {1, 2, 3});
        // the phone's last sync names both folders as cloud albums
        HttpTransmissionService.cloudAlbums.clear();
        JSONArray albums = new JSONArray().put(new JSONObject().put("fileId", first).put("fileName", "esa相册一"))
                .put(new JSONObject().put("fileId", second).put("fileName", "esa相册二"));
        JDBaseActivity.getAppPreferences().edit().putString("cloud_flag",
                new JSONObject().put("totalCount", 2).put("list", albums).toString()).commit();
        DriveScreens.phoneOnline(true);
        MainFragmentActivity main = DriveScreens.openMain();
        ListView list = (ListView) DriveScreens.jboxTab(main).getView().findViewById(R.id.my_store_file_list);
        int row = DriveScreens.shownNames(list, 2).indexOf("esa相册一");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent opened = shadowOf(main).getNextStartedActivity();
        final StartPhotoActivity photos = Robolectric.buildActivity(StartPhotoActivity.class, opened).setup().get();
        TextView title = (TextView) photos.findViewById(R.id.title_text);
        assertEquals("esa相册一", title.getText().toString());

        // the other album, chosen from the title's list
        photos.findViewById(R.id.title_type_label_layout).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        assertTrue(DriveScreens.waitFor(() -> photos.adapter.getCount() == 1));
        assertEquals("esa相册二", title.getText().toString());
        // 编辑, then back: the title names the album shown
        photos.findViewById(R.id.right_setting).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        assertEquals("已选择0个", title.getText().toString());
        photos.findViewById(R.id.back_left).performClick();
        assertEquals("esa相册二", title.getText().toString());
    }

    @Test
    public void theAlbumOffersSelectAllOnlyWhenEditing() throws Exception {
        DriveRoutes.clear();
        long album = DriveRoutes.put(-1L, "sal相册", null);
        DriveRoutes.put(album, "sal.jpg", new byte[] {1});
        final StartPhotoActivity photos = openAlbum(album, "sal相册");
        assertTrue(DriveScreens.waitFor(() -> photos.adapter.getCount() == 1));
        assertFalse(photos.findViewById(R.id.title_btn).isShown());
    }
}
