package com.weltetia.cloud.jbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jd.smart.R;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.utils.BackgroundHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The upload-path page, opened after files were chosen for an upload: the folders to upload into;
 * a folder name of spaces alone is refused.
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

    @Test
    public void aNewFolderLeavesTheListAsItWasToldUntilTheMainThreadRuns() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "nfa6900", null);
        DriveScreens.phoneOnline(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseUploadPathActivity.class)
                .putExtra("choosefiles", new String[] {"/sdcard/nfa.txt"});
        ChooseUploadPathActivity choose = Robolectric.buildActivity(ChooseUploadPathActivity.class, intent).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.listview);
        assertEquals("[nfa6900]", DriveScreens.shownNames(list, 1).toString());
        choose.findViewById(R.id.title_btn_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog named = ShadowDialog.getLatestDialog();
        EditText name = (EditText) named.findViewById(R.id.newfile_et);
        name.setText("nfa6901");
        // the keyboard's Enter after the name leaves it one line
        name.setSelection(7);
        name.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        name.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        int told = list.getCount();
        named.findViewById(R.id.newfile_confirm).performClick();
        // the drive's requests run one after another: this one runs once the folder was made
        final CountDownLatch answered = new CountDownLatch(1);
        BackgroundHandler.run(answered::countDown);
        assertTrue(answered.await(15, TimeUnit.SECONDS));
        assertEquals(told, list.getAdapter().getCount());
        assertEquals("[nfa6900, nfa6901]", DriveScreens.shownNames(list, 2).toString());
    }

    @Test
    public void aFolderNameOfSpacesIsRefused() {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseUploadPathActivity.class)
                .putExtra("choosefiles", new String[] {"/sdcard/nfb.txt"});
        ChooseUploadPathActivity choose = Robolectric.buildActivity(ChooseUploadPathActivity.class, intent).setup().get();
        choose.findViewById(R.id.title_btn_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.newfile_et)).setText("   ");
        named.findViewById(R.id.newfile_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("文件夹名不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(named.isShowing());
    }
}
