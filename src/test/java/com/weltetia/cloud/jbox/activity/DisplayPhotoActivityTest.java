package com.weltetia.cloud.jbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.fragment.TabJBoxFragment;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.imagecache.ThumbnailsCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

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

        photo.findViewById(R.id.file_download_for_edit).performClick();
        Intent share = shadowOf(photo).getNextStartedActivity();
        assertEquals(ShareDialogActivity.class.getName(), share.getComponent().getClassName());
        Intent send = share.getParcelableExtra("intent.extra");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".png"));
    }
}
