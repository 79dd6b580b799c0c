package com.weltetia.cloud.jbox.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.weltetia.cloud.jbox.DriveScreens;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The upload-path page, opened after files were chosen for an upload: the folders to upload into.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseUploadPathActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void scrollingToTheEndShowsTheFoldersOfTheNextPage() throws Exception {
        DriveRoutes.clear();
        List<String> folders = new ArrayList<String>();
        for (int i = 21; i <= 40; i++) {
            DriveRoutes.put(-1L, "pga" + (6800 + i), null);
            folders.add("pga" + (6800 + i));
        }
        DriveScreens.phoneOnline(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseUploadPathActivity.class)
                .putExtra("choosefiles", new String[] {"/sdcard/pga.txt"});
        ChooseUploadPathActivity choose = Robolectric.buildActivity(ChooseUploadPathActivity.class, intent).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.listview);
        int rows = DriveScreens.shownNames(list, 18).size() + 1;
        ListAdapter shown = list.getAdapter();
        AbsListView.OnScrollListener pages = (AbsListView.OnScrollListener) (shown instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) shown).getWrappedAdapter() : shown);
        pages.onScroll(list, 0, rows, rows);
        pages.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(folders, DriveScreens.shownNames(list, 20));
    }
}
