package com.weltetia.cloud.jbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.fragment.TabJBoxFragment;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.domain.JDPictureFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The photo page of the drive's upload, opened from the jbox tab's upload menu and an album: the
 * album's photos to choose from.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFromPictureActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void theSelectAllButtonStaysWhilePhotosBelowTheScreenAreNotChosen() throws Exception {
        final UploadFromPictureActivity photos = albumPhotos();
        final GridView grid = (GridView) photos.findViewById(R.id.pic_grid);
        // the user ticks every photo the screen shows; the album has more below
        int chosen = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            int position = grid.getFirstVisiblePosition() + i;
            if (((JDPictureFile) grid.getAdapter().getItem(position)).getPath() != null) {
                grid.performItemClick(grid.getChildAt(i), position, 0);
                chosen++;
            }
        }
        assertTrue(chosen < AlbumPhotos.COUNT);
        assertEquals("已选择" + chosen + "个", ((TextView) photos.findViewById(R.id.title_text)).getText().toString());
        assertEquals(photos.getString(R.string.all_check), ((Button) photos.findViewById(R.id.title_btn)).getText().toString());
    }

    @Test
    public void uploadTappedBeforeAnyPhotoIsChosenDoesNothing() throws Exception {
        UploadFromPictureActivity photos = albumPhotos();
        View upload = photos.findViewById(R.id.choose);
        long now = android.os.SystemClock.uptimeMillis();
        upload.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        upload.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(photos).getNextStartedActivity());
    }

    @Test
    public void aTickedPhotoShowsItsMark() throws Exception {
        UploadFromPictureActivity photos = albumPhotos();
        GridView grid = (GridView) photos.findViewById(R.id.pic_grid);
        assertNotNull(((ImageView) ((ViewGroup) photos.findViewById(R.id.back_left)).getChildAt(0)).getDrawable());
        int position = grid.getFirstVisiblePosition();
        while (((JDPictureFile) grid.getAdapter().getItem(position)).getPath() == null) {
            position++;
        }
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(cell, position, 0);
        ImageView mark = (ImageView) cell.findViewById(R.id.file_cover_item_image);
        assertTrue(mark.isShown());
        assertNotNull(mark.getDrawable());
    }

    @Test
    public void photosOfADaySitThreeInARowAndAnOlderGroupStartsItsOwnRow() throws Exception {
        GridView grid = (GridView) albumPhotos(TwoDays.class, 9).findViewById(R.id.pic_grid);
        View first = grid.getChildAt(0);
        View older = grid.getChildAt(6);
        assertEquals("三个月前", ((TextView) older.findViewById(R.id.time_token)).getText().toString());
        assertEquals(first.getTop(), grid.getChildAt(2).getTop());
        assertEquals(first.getLeft(), older.getLeft());
        // the older group's row starts under the day's last photo, not over it
        assertTrue(older.getTop() >= grid.getChildAt(3).getBottom());
    }

    @Test
    public void aPhoneWithoutPhotosSaysSoOnTheAlbumsPage() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        Robolectric.buildContentProvider(NoPhotos.class).create("media");
        MainFragmentActivity main = DriveScreens.openMain();
        TabJBoxFragment tab = DriveScreens.jboxTab(main);
        DriveScreens.shownNames((ListView) tab.getView().findViewById(R.id.my_store_file_list), 0);
        tab.getView().findViewById(R.id.iv_right_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_photo).performClick();
        UploadFromAlbumsActivity albums = Robolectric.buildActivity(UploadFromAlbumsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ViewGroup notice = (ViewGroup) albums.findViewById(R.id.my_store_no_file);
        assertTrue(DriveScreens.waitFor(() -> notice.isShown()));
        assertEquals("没有文件", ((TextView) notice.getChildAt(0)).getText().toString());
    }

    /** The photo page of the phone's one album, opened from the jbox tab's upload menu, once its photos show. */
    private static UploadFromPictureActivity albumPhotos() throws Exception {
        return albumPhotos(AlbumPhotos.class, AlbumPhotos.COUNT);
    }

    private static UploadFromPictureActivity albumPhotos(Class<? extends ContentProvider> store, final int count) throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        Robolectric.buildContentProvider(store).create("media");
        MainFragmentActivity main = DriveScreens.openMain();
        TabJBoxFragment tab = DriveScreens.jboxTab(main);
        DriveScreens.shownNames((ListView) tab.getView().findViewById(R.id.my_store_file_list), 0);
        tab.getView().findViewById(R.id.iv_right_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_photo).performClick();
        final UploadFromAlbumsActivity albums = Robolectric.buildActivity(UploadFromAlbumsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final GridView albumGrid = (GridView) albums.findViewById(R.id.album_grid);
        assertTrue(DriveScreens.waitFor(() -> albumGrid.getAdapter().getCount() == 1));
        albumGrid.performItemClick(null, 0, 0);
        Intent opened = shadowOf(albums).getNextStartedActivity();
        final UploadFromPictureActivity photos = Robolectric.buildActivity(UploadFromPictureActivity.class, opened)
                .setup().get();
        final GridView grid = (GridView) photos.findViewById(R.id.pic_grid);
        assertTrue(DriveScreens.waitFor(() -> grid.getAdapter().getCount() >= count && grid.getChildCount() > 0));
        return photos;
    }

    /** The phone's photo store (MediaStore): one album of many photos taken on one day long ago. */
    public static class AlbumPhotos extends SettingActivityTest.PhonePhotos {
        static final int COUNT = 90;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (int i = 1; i <= COUNT; i++) {
                cursor.addRow(new Object[] {i, "/sdcard/DCIM/Camera/IMG_" + (7100 + i) + ".jpg", 1262304000000L, "7100", "Camera"});
            }
            return cursor;
        }
    }

    /** The phone's photo store (MediaStore): one album of four photos taken now and two long ago. */
    public static class TwoDays extends SettingActivityTest.PhonePhotos {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (int i = 1; i <= 6; i++) {
                cursor.addRow(new Object[] {i, "/sdcard/DCIM/Camera/IMG_" + (7200 + i) + ".jpg",
                        i <= 4 ? System.currentTimeMillis() : 1262304000000L, "7200", "Camera"});
            }
            return cursor;
        }
    }

    /** The phone's photo store (MediaStore) with no photo in it. */
    public static class NoPhotos extends SettingActivityTest.PhonePhotos {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID});
        }
    }
}
