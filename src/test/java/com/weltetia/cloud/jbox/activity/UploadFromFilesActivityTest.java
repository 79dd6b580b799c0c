package com.weltetia.cloud.jbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.fragment.TabJBoxFragment;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.weltetia.cloud.jbox.DriveScreens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The documents page of the drive's upload: the phone's documents to choose from.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFromFilesActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void aPhoneWithoutDocumentsShowsTheNoFileNotice() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        MainFragmentActivity main = DriveScreens.openMain();
        TabJBoxFragment tab = DriveScreens.jboxTab(main);
        DriveScreens.shownNames((ListView) tab.getView().findViewById(R.id.my_store_file_list), 0);
        tab.getView().findViewById(R.id.iv_right_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_doc).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(UploadFromFilesActivity.class.getName(), opened.getComponent().getClassName());
        final UploadFromFilesActivity docs = Robolectric.buildActivity(UploadFromFilesActivity.class, opened).setup().get();
        // the phone's storage holds no document: once searched, the page says so
        assertTrue(DriveScreens.waitFor(() -> docs.findViewById(R.id.my_store_no_file).getVisibility() == View.VISIBLE));
        assertEquals(0, ((ListView) docs.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("没有文件", ((TextView) ((ViewGroup) docs.findViewById(R.id.my_store_no_file)).getChildAt(0)).getText().toString());
        // its title bar: a back button to see, and 全选 without the folder pickers' 新建文件夹
        assertNotNull(((ImageView) ((ViewGroup) docs.findViewById(R.id.back_left)).getChildAt(0)).getDrawable());
        assertTrue(docs.findViewById(R.id.title_btn).isShown());
        assertFalse(docs.findViewById(R.id.title_btn_new).isShown());
        // nothing chosen: 上传 cannot be tapped
        assertFalse(docs.findViewById(R.id.choose).isEnabled());
    }
}
