package com.jd.smart.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.JBoxFileDetailActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.weltetia.cloud.jbox.activity.SearchableActivity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.domain.JDFile;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's jbox tab: it lists the files the storage server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class TabJBoxFragmentTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void jboxTabListsTheFilesOnTheServer() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "照片", null);
        DriveRoutes.put(-1L, "notes.txt", "hello".getBytes("UTF-8"));
        MainFragmentActivity main = DriveScreens.openMain();
        TabJBoxFragment tab = (TabJBoxFragment) main.getSupportFragmentManager().findFragmentByTag("jbox");
        ListView list = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
        List<String> names = DriveScreens.shownNames(list, 2);
        assertTrue(names.toString(), names.contains("照片"));
        assertTrue(names.toString(), names.contains("notes.txt"));
    }

    @Test
    public void tappingAFolderOpensItWithItsFiles() throws Exception {
        DriveRoutes.clear();
        long dir = DriveRoutes.put(-1L, "文档", null);
        DriveRoutes.put(dir, "plan.doc", new byte[] {1, 2, 3});
        MainFragmentActivity main = DriveScreens.openMain();
        TabJBoxFragment tab = (TabJBoxFragment) main.getSupportFragmentManager().findFragmentByTag("jbox");
        ListView list = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
        assertTrue(DriveScreens.shownNames(list, 1).contains("文档"));
        list.performItemClick(list.getChildCount() > 0 ? list.getChildAt(0) : null, 0, 0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(JBoxFileDetailActivity.class.getName(), opened.getComponent().getClassName());
        JBoxFileDetailActivity folder = Robolectric.buildActivity(JBoxFileDetailActivity.class, opened).setup().get();
        ListView files = (ListView) folder.findViewById(R.id.my_store_file_list);
        List<String> names = DriveScreens.shownNames(files, 1);
        assertEquals(names.toString(), 1, names.size());
        assertEquals("plan.doc", names.get(0));
    }

    @Test
    public void searchFindsAFileByName() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "holiday.jpg", new byte[] {7});
        DriveRoutes.put(-1L, "budget.xls", new byte[] {8});
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.jbox_serach_edit)).setText("budget");
        search.findViewById(R.id.title_search).performClick();
        List<String> names = DriveScreens.shownNames((ListView) search.findViewById(R.id.search_file_list), 1);
        assertEquals(names.toString(), 1, names.size());
        assertEquals("budget.xls", names.get(0));
    }
}
