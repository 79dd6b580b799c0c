package com.weltetia.cloud.jbox.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.fragment.TabJBoxFragment;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.imagecache.ThumbnailsCache;
import com.weltetia.cloud.jbox.view.MyGallery;
import com.weltetia.cloud.jbox.view.MyImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * A photo tapped in the drive opens in the photo viewer, which offers it for sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayPhotoActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void aTappedPhotoIsShownAndCanBeShared() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "beach.png", png.toByteArray());
        DriveScreens.phoneOnline(true);
        TabJBoxFragment tab = DriveScreens.jboxTab(DriveScreens.openMain());
        ListView list = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
        assertEquals("[beach.png]", DriveScreens.shownNames(list, 1).toString());
        // the row's icon is the photo's thumbnail from the drive, kept once fetched
        final String key = "file_" + DriveRoutes.ids(-1L).get(0);
        assertTrue(DriveScreens.waitFor(() -> ThumbnailsCache.getInstance().get(key) != null));
        final ImageView icon = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.file_list_item_image);
        assertSame(ThumbnailsCache.getInstance().get(key), ((BitmapDrawable) icon.getDrawable()).getBitmap());
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(DisplayPhotoActivity.class.getName(), opened.getComponent().getClassName());
        DisplayPhotoActivity photo = Robolectric.buildActivity(DisplayPhotoActivity.class, opened).setup().get();
        final TextView name = (TextView) photo.findViewById(R.id.cloud_photo_title);
        assertTrue(DriveScreens.waitFor(() -> "beach.png".equals(name.getText().toString())));
        final MyGallery gallery = (MyGallery) photo.findViewById(R.id.gallery);
        assertTrue(DriveScreens.waitFor(() -> gallery.getSelectedView() instanceof MyImageView
                && ((MyImageView) gallery.getSelectedView()).getDrawable() instanceof BitmapDrawable));

        photo.findViewById(R.id.file_download_for_edit).performClick();
        Intent share = shadowOf(photo).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        Intent send = share.getParcelableExtra("intent.extra");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".png"));
        // the app picked in the share list gets the photo
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "com.example.chat.SendActivity";
        app.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        shadowOf(photo.getPackageManager()).addResolveInfoForIntent(send, app);
        for (int i = 0; i < 30; i++) {
            android.content.pm.ResolveInfo more = new android.content.pm.ResolveInfo();
            more.activityInfo = new android.content.pm.ActivityInfo(app.activityInfo);
            more.activityInfo.name += i;
            shadowOf(photo.getPackageManager()).addResolveInfoForIntent(send, more);
        }
        ShareDialogActivity dialog = Robolectric.buildActivity(ShareDialogActivity.class, share).setup().get();
        // with many apps to pick from, the cancel button stays on screen
        android.view.View cancel = dialog.findViewById(R.id.sharecancel);
        assertTrue(cancel.getHeight() > 0 && cancel.getBottom() <= ((android.view.View) cancel.getParent()).getHeight());
        ((ListView) dialog.findViewById(R.id.sharelist)).performItemClick(null, 0, 0);
        Intent sent = shadowOf(dialog).getNextStartedActivity();
        assertEquals("com.example.chat.SendActivity", sent.getComponent().getClassName());
        assertArrayEquals(png.toByteArray(), java.nio.file.Files.readAllBytes(new java.io.File(
                ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()));
    }

    @Test
    public void aTapOnThePhotoShowsItsBarsWhileItsLoadingShowsAProgress() throws Exception {
        TabJBoxFragment tab = driveTabWithPhotos("dpb9541.png");
        ListView list = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
        assertEquals("[dpb9541.png]", DriveScreens.shownNames(list, 1).toString());
        list.performItemClick(null, 0, 0);
        DisplayPhotoActivity photo = Robolectric.buildActivity(DisplayPhotoActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        final MyGallery gallery = (MyGallery) photo.findViewById(R.id.gallery);
        // while the photo is fetched its place shows a progress
        ViewGroup loading = (ViewGroup) gallery.getSelectedView().findViewById(R.id.progressll);
        assertTrue(loading.getChildAt(0) instanceof ProgressBar);
        assertTrue(DriveScreens.waitFor(() -> gallery.getSelectedView() instanceof MyImageView));
        assertFalse(photo.findViewById(R.id.file_delete_for_edit).isShown());
        // a tap on the photo shows the title bar with its back button and name, and the bar of 发送至 and 删除
        long now = SystemClock.uptimeMillis();
        gallery.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 200, 0));
        gallery.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup back = (ViewGroup) photo.findViewById(R.id.back_left);
        assertTrue(back.isShown());
        assertNotNull(((ImageView) back.getChildAt(0)).getDrawable());
        assertTrue(photo.findViewById(R.id.cloud_photo_title).isShown());
        // a long name keeps clear of the back button
        assertTrue(((ViewGroup.MarginLayoutParams) photo.findViewById(R.id.cloud_photo_title).getLayoutParams()).leftMargin >= back.getWidth());
        assertTrue(photo.findViewById(R.id.file_download_for_edit).isShown());
        assertTrue(photo.findViewById(R.id.file_delete_for_edit).isShown());
        assertEquals("删除", ((TextView) photo.findViewById(R.id.file_delete_for_edit)).getText().toString());
    }

    /** The drive tab, from the main screen, once the phone is online and the drive holds these photos. */
    private static TabJBoxFragment driveTabWithPhotos(String... names) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        DriveRoutes.clear();
        for (String name : names) {
            DriveRoutes.put(-1L, name, png.toByteArray());
        }
        DriveScreens.phoneOnline(true);
        return DriveScreens.jboxTab(DriveScreens.openMain());
    }

    /** The viewer opened on the list's photo at position, as the tab opens it, once that photo shows. */
    private static ActivityController<DisplayPhotoActivity> openPhoto(TabJBoxFragment tab, ListView list, int position) throws Exception {
        list.performItemClick(null, position, 0);
        ActivityController<DisplayPhotoActivity> photo = Robolectric.buildActivity(DisplayPhotoActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup();
        final MyGallery gallery = (MyGallery) photo.get().findViewById(R.id.gallery);
        assertTrue(DriveScreens.waitFor(() -> gallery.getSelectedItemPosition() == position
                && gallery.getSelectedView() instanceof MyImageView));
        return photo;
    }

    @Test
    public void aPhotoDraggedHalfwayAndLetGoIsStillTheOneSharedAndDeleted() throws Exception {
        TabJBoxFragment tab = driveTabWithPhotos("a.png", "b.png");
        ListView list = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
        assertEquals("[a.png, b.png]", DriveScreens.shownNames(list, 2).toString());
        // b.png was looked at before, so its picture is on the phone
        openPhoto(tab, list, 1).pause().stop().destroy();
        DisplayPhotoActivity photo = openPhoto(tab, list, 0).get();
        MyGallery gallery = (MyGallery) photo.findViewById(R.id.gallery);

        // the user drags a.png a bit less than halfway towards b.png and lets go: it springs back
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0);
        MotionEvent move = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300 - gallery.getWidth() * 0.4f, 200, 0);
        gallery.onScroll(down, move, gallery.getWidth() * 0.4f, 0);
        gallery.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 300 - gallery.getWidth() * 0.4f, 200, 0));
        // the spring-back posts itself until its time is up: the clock is past it before the looper runs
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, gallery.getSelectedItemPosition());
        assertEquals("a.png", ((TextView) photo.findViewById(R.id.cloud_photo_title)).getText().toString());

        photo.findViewById(R.id.file_download_for_edit).performClick();
        Intent send = shadowOf(photo).getNextStartedActivity().getParcelableExtra("intent.extra");
        assertEquals("a_" + DriveRoutes.ids(-1L).get(0) + ".png", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        photo.findViewById(R.id.file_delete_for_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(DriveScreens.waitFor(() -> gallery.getCount() == 1));
        assertEquals("[b.png]", DriveRoutes.names(-1L).toString());
        assertEquals("b.png", ((JDFile) gallery.getSelectedItem()).getFileName());
    }

    @Test
    public void theOnlyPhotoDeletedClosesTheViewer() throws Exception {
        TabJBoxFragment tab = driveTabWithPhotos("only.png");
        ListView list = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
        assertEquals("[only.png]", DriveScreens.shownNames(list, 1).toString());
        DisplayPhotoActivity photo = openPhoto(tab, list, 0).get();
        MyGallery gallery = (MyGallery) photo.findViewById(R.id.gallery);
        photo.findViewById(R.id.file_delete_for_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(DriveScreens.waitFor(() -> gallery.getCount() == 0));
        assertEquals("[]", DriveRoutes.names(-1L).toString());
        // nothing is left to share or delete: the viewer has closed
        assertTrue(photo.isFinishing());
    }
}
