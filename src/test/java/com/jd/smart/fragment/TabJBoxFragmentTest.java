package com.jd.smart.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.JBoxFileDetailActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.weltetia.cloud.jbox.activity.SearchableActivity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.jd.smart.stub.Reply;
import com.weltetia.cloud.jbox.utils.BackgroundHandler;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.constant.CommonConstant;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
        // the title bar's transfers control shows its icon
        assertTrue(folder.findViewById(R.id.right_trans).getHeight() > 0);
        folder.findViewById(R.id.back_left).performClick();
        assertTrue(folder.isFinishing());
    }

    @Test
    public void tappingAFileNotOnThePhoneDownloadsAndOpensIt() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "plan.doc", new byte[] {1, 2, 3});
        com.jd.smart.activity.DeviceTestSupport.signIn();
        DriveScreens.phoneOnline(true);
        MainFragmentActivity main = DriveScreens.openMain();
        TabJBoxFragment tab = (TabJBoxFragment) main.getSupportFragmentManager().findFragmentByTag("jbox");
        ListView list = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
        assertTrue(DriveScreens.shownNames(list, 1).contains("plan.doc"));
        list.performItemClick(list.getChildCount() > 0 ? list.getChildAt(0) : null, 0, 0);
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("plan.doc", ((TextView) progress.findViewById(R.id.tvTitle)).getText().toString());
        // the first download after the start ends in the file opened
        Intent view = assertOpensOnceDownloaded(main, progress).getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(Paths.get(view.getData().getPath())));
    }

    @Test
    public void aFileTappedInAFolderDownloadsAndOpensIt() throws Exception {
        DriveRoutes.clear();
        long dir = DriveRoutes.put(-1L, "fdo文档", null);
        DriveRoutes.put(dir, "fdo8600.doc", new byte[] {1, 2, 3});
        com.jd.smart.activity.DeviceTestSupport.signIn();
        TabJBoxFragment tab = openTab(1);
        assertArrayEquals(new byte[] {1, 2, 3}, openedFirstFile(firstFolder(tab)));
    }

    @Test
    public void aFileDownloadedInAFolderOpensAtOnceWhenTheFolderIsOpenedAgain() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(DriveRoutes.put(-1L, "fdr文档", null), "fdr8601.doc", new byte[] {1, 2, 3});
        com.jd.smart.activity.DeviceTestSupport.signIn();
        TabJBoxFragment tab = openTab(1);
        openedFirstFile(firstFolder(tab));
        // the folder opened again: its file, on the phone now, opens without a second download
        ListView files = firstFolder(tab);
        files.performItemClick(null, 0, 0);
        Intent chooser = shadowOf((Activity) files.getContext()).getNextStartedActivity();
        assertNotNull(chooser);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(Paths.get(view.getData().getPath())));
    }

    @Test
    public void aFileWithoutExtensionInAFolderOpensItsOwnBytesAfterOneOfItsNameAtTheTop() throws Exception {
        DriveRoutes.clear();
        long dir = DriveRoutes.put(-1L, "nx文档", null);
        DriveRoutes.put(dir, "NOTES", "kept in the folder".getBytes("UTF-8"));
        DriveRoutes.put(-1L, "NOTES", "at the top".getBytes("UTF-8"));
        com.jd.smart.activity.DeviceTestSupport.signIn();
        TabJBoxFragment tab = openTab(2);
        fileList(tab).performItemClick(null, 1, 1);
        assertOpensOnceDownloaded((MainFragmentActivity) tab.getActivity(), ShadowDialog.getLatestDialog());
        assertEquals("kept in the folder", new String(openedFirstFile(firstFolder(tab)), "UTF-8"));
    }

    @Test
    public void aUserWhoSignsInOnTheLoginPageOpensTheFirstDownload() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "tfc8500.doc", new byte[] {1, 2, 3});
        com.jd.smart.activity.DeviceTestSupport.signIn();
        // the app started signed out; the user signs in on the login page the drawer opens
        com.jd.smart.utils.PreferenceUtil.putValue(RuntimeEnvironment.getApplication(), "pref_user", "A2", "");
        DriveScreens.phoneOnline(true);
        final MainFragmentActivity main = DriveScreens.startMain().get();
        main.findViewById(R.id.layout_user).performClick();
        DriveScreens.logIn("13900008500", "tfc8500pw");
        DriveScreens.showTab(main, R.string.main_tab_jbox);
        ListView list = fileList(DriveScreens.jboxTab(main));
        int row = DriveScreens.shownNames(list, 1).indexOf("tfc8500.doc");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertOpensOnceDownloaded(main, progress);
    }

    @Test
    public void aFileOpensOnceDownloadedAfterTheTransferPageWasClosed() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "tmc8400.doc", new byte[] {4, 5, 6});
        com.jd.smart.activity.DeviceTestSupport.signIn();
        DriveScreens.phoneOnline(true);
        ActivityController<MainFragmentActivity> main = DriveScreens.startMain();
        DriveScreens.showTab(main.get(), R.string.main_tab_jbox);
        ListView list = fileList(DriveScreens.jboxTab(main.get()));
        DriveScreens.shownNames(list, 1);
        // the transfer page, opened from the tab, and closed with back: the main screen resumes
        // before the page is destroyed, as Android orders it
        DriveScreens.jboxTab(main.get()).getView().findViewById(R.id.l_right_trans).performClick();
        main.pause();
        ActivityController<com.weltetia.cloud.jbox.activity.TransmissionManagerActivity> transfers = Robolectric.buildActivity(
                com.weltetia.cloud.jbox.activity.TransmissionManagerActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        transfers.pause();
        main.resume();
        transfers.stop().destroy();

        int row = DriveScreens.shownNames(list, 1).indexOf("tmc8400.doc");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertOpensOnceDownloaded(main.get(), ShadowDialog.getLatestDialog());
    }

    /** The download's dialog closes and the file opens in the app chooser; the chooser's intent. */
    static Intent assertOpensOnceDownloaded(final MainFragmentActivity main, final Dialog progress) throws Exception {
        final Intent[] opened = new Intent[1];
        assertTrue(DriveScreens.waitFor(() -> !progress.isShowing() && (opened[0] = shadowOf(main).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, opened[0].getAction());
        return opened[0];
    }

    @Test
    public void aFileWithACapitalExtensionOpensAsItsTypeOnATurkishPhone() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "KLIP.AVI", new byte[] {1, 2, 3});
        com.jd.smart.activity.DeviceTestSupport.signIn();
        DriveScreens.phoneOnline(true);
        MainFragmentActivity main = DriveScreens.openMain();
        ListView list = fileList(DriveScreens.jboxTab(main));
        int row = DriveScreens.shownNames(list, 1).indexOf("KLIP.AVI");
        Locale phone = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            Intent chooser = assertOpensOnceDownloaded(main, ShadowDialog.getLatestDialog());
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(MimeTypeMap.getSingleton().getMimeTypeFromExtension("avi"), view.getType());
        } finally {
            Locale.setDefault(phone);
        }
    }

    @Test
    public void searchFindsAFileByName() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "holiday.jpg", new byte[] {7});
        DriveRoutes.put(-1L, "budget.xls", new byte[] {8});
        com.jd.smart.activity.DeviceTestSupport.signIn();
        TabJBoxFragment tab = openTab(2);
        tab.getView().findViewById(R.id.iv_right_setting_h).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1);
        Intent opened = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(SearchableActivity.class.getName(), opened.getComponent().getClassName());
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, opened).setup().get();
        ((EditText) search.findViewById(R.id.jbox_serach_edit)).setText("budget");
        search.findViewById(R.id.title_search).performClick();
        ListView results = (ListView) search.findViewById(R.id.search_file_list);
        List<String> names = DriveScreens.shownNames(results, 1);
        assertEquals(names.toString(), 1, names.size());
        assertEquals("budget.xls", names.get(0));
        // the file found, tapped, is downloaded and opened
        results.performItemClick(null, 0, 0);
        Intent[] chooser = new Intent[1];
        assertTrue(DriveScreens.waitFor(() -> (chooser[0] = shadowOf(search).getNextStartedActivity()) != null));
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new byte[] {8}, java.nio.file.Files.readAllBytes(new java.io.File(view.getData().getPath()).toPath()));
    }

    @Test
    public void aFileFoundBeforeTheTransferServiceRunsOpensOnceDownloaded() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "tsr9700.xls", new byte[] {5});
        com.jd.smart.activity.DeviceTestSupport.signIn();
        DriveScreens.phoneOnline(true);
        // the search page shown again in a new process, where no transfer service runs yet
        HttpTransmissionService.mInstance = null;
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchableActivity.class).putExtra(CommonConstant.SEARCH_CONDITION, "tsr9700")).setup().get();
        ListView results = (ListView) search.findViewById(R.id.search_file_list);
        assertEquals(Arrays.asList("tsr9700.xls"), DriveScreens.shownNames(results, 1));
        // the host's part: the service the tap starts, created as Android does, binder first
        ServiceController<HttpTransmissionService> service = Robolectric.buildService(HttpTransmissionService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(search, HttpTransmissionService.class), service.get().onBind(null));
        results.performItemClick(null, 0, 0);
        Intent start;
        do {
            start = shadowOf(search).getNextStartedService();
        } while (!HttpTransmissionService.ADD_EMERGENCY_TASK.equals(start.getAction()));
        service.create();
        shadowOf(Looper.getMainLooper()).idle();
        service.withIntent(start).startCommand(0, 1);
        Intent[] chooser = new Intent[1];
        assertTrue(DriveScreens.waitFor(() -> (chooser[0] = shadowOf(search).getNextStartedActivity()) != null));
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new byte[] {5}, Files.readAllBytes(Paths.get(view.getData().getPath())));
    }

    @Test
    public void aFolderFoundBySearchOpensWithItsFiles() throws Exception {
        DriveRoutes.clear();
        long dir = DriveRoutes.put(DriveRoutes.put(-1L, "文档", null), "budget 2016", null);
        DriveRoutes.put(dir, "q1.xls", new byte[] {9});
        TabJBoxFragment tab = openTab(1);
        tab.getView().findViewById(R.id.iv_right_setting_h).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        Intent opened = shadowOf(tab.getActivity()).getNextStartedActivity();
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class, opened).setup().get();
        ((EditText) search.findViewById(R.id.jbox_serach_edit)).setText("budget");
        search.findViewById(R.id.title_search).performClick();
        ListView results = (ListView) search.findViewById(R.id.search_file_list);
        assertEquals("budget 2016", DriveScreens.shownNames(results, 1).get(0));
        int row = 0;
        while (!(results.getAdapter().getItem(row) instanceof JDFile)) {
            row++;
        }
        results.performItemClick(null, row, row);
        Intent folderIntent = shadowOf(search).getNextStartedActivity();
        assertEquals(JBoxFileDetailActivity.class.getName(), folderIntent.getComponent().getClassName());
        JBoxFileDetailActivity folder = Robolectric.buildActivity(JBoxFileDetailActivity.class, folderIntent).setup().get();
        assertEquals(Arrays.asList("q1.xls"), DriveScreens.shownNames((ListView) folder.findViewById(R.id.my_store_file_list), 1));
        // back goes up to the folder it lies in
        folder.findViewById(R.id.back_left).performClick();
        assertFalse(folder.isFinishing());
        ListView parent = (ListView) folder.findViewById(R.id.my_store_file_list);
        assertTrue(DriveScreens.waitFor(() -> DriveScreens.shownNames(parent, 0).equals(Arrays.asList("budget 2016"))));
    }

    @Test
    public void aSearchOfOnlySpacesIsRefusedAsEmpty() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "raa budget 2016", null);
        TabJBoxFragment tab = openTab(1);
        tab.getView().findViewById(R.id.iv_right_setting_h).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.jbox_serach_edit)).setText("  ");
        search.findViewById(R.id.title_search).performClick();
        assertEquals(search.getString(R.string.search_condition_cant_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchWithACommaIsOfferedWholeByTheHistory() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "txa,9001.doc", new byte[] {1});
        TabJBoxFragment tab = openTab(1);
        tab.getView().findViewById(R.id.iv_right_setting_h).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.jbox_serach_edit)).setText("txa,9001");
        search.findViewById(R.id.title_search).performClick();
        search.findViewById(R.id.back_left).performClick();
        tab.getView().findViewById(R.id.iv_right_setting_h).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        SearchableActivity again = Robolectric.buildActivity(SearchableActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        ListAdapter history = ((ListView) again.findViewById(R.id.serMemoryList)).getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < history.getCount(); i++) {
            if (history.getItem(i) instanceof String) {
                shown.add((String) history.getItem(i));
            }
        }
        assertTrue(shown.toString(), shown.contains("txa,9001"));
    }

    @Test
    public void theNextUserOnThePhoneIsNotOfferedTheFirstUsersSearches() throws Exception {
        DriveRoutes.clear();
        TabJBoxFragment tab = openTab(0);
        tab.getView().findViewById(R.id.iv_right_setting_h).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.jbox_serach_edit)).setText("salary 7040");
        search.findViewById(R.id.title_search).performClick();
        DriveScreens.logOutAndLogInAs("13900007040", "70407040");
        tab = openTab(0);
        tab.getView().findViewById(R.id.iv_right_setting_h).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        SearchableActivity next = Robolectric.buildActivity(SearchableActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        ListAdapter history = ((ListView) next.findViewById(R.id.serMemoryList)).getAdapter();
        for (int i = 0; i < history.getCount(); i++) {
            assertFalse(String.valueOf(history.getItem(i)).contains("salary 7040"));
        }
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "nfs-a.txt", new byte[] {1});
        TabJBoxFragment tab = openTab(1);
        tab.getView().findViewById(R.id.iv_right_setting_h).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        TextView empty = (TextView) search.findViewById(R.id.tv_empty);
        assertFalse("nothing found said before a search", empty.isShown());
        ((EditText) search.findViewById(R.id.jbox_serach_edit)).setText("nfs-zzz");
        search.findViewById(R.id.title_search).performClick();
        assertTrue(DriveScreens.waitFor(() -> empty.isShown()));
        assertEquals("没有找到相关文件", empty.getText().toString());
    }

    @Test
    public void aFileFoundBySearchWhoseDownloadFailsClosesItsProgress() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "budget.xls", new byte[100]);
        com.jd.smart.activity.DeviceTestSupport.signIn();
        TabJBoxFragment tab = openTab(1);
        tab.getView().findViewById(R.id.iv_right_setting_h).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.jbox_serach_edit)).setText("budget");
        search.findViewById(R.id.title_search).performClick();
        ListView results = (ListView) search.findViewById(R.id.search_file_list);
        assertEquals(Arrays.asList("budget.xls"), DriveScreens.shownNames(results, 1));
        // the file was deleted on another phone meanwhile: its download fails
        DriveRoutes.clear();
        results.performItemClick(null, 0, 0);
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("budget.xls", ((TextView) progress.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(DriveScreens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("budget.xls")));
        assertFalse(progress.isShowing());
    }

    @Test
    public void theSearchPagesBackCanBeSeenAndItsHistoryMakesWayForTheResults() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "shb9601.doc", new byte[] {1});
        TabJBoxFragment tab = openTab(1);
        tab.getView().findViewById(R.id.iv_right_setting_h).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        assertNotNull(((ImageView) ((ViewGroup) search.findViewById(R.id.back_left)).getChildAt(0)).getDrawable());
        EditText edit = (EditText) search.findViewById(R.id.jbox_serach_edit);
        edit.setText("shb9601");
        search.findViewById(R.id.title_search).performClick();
        // typing again offers the last search; searching puts the results in its place
        edit.setText("shb960");
        View history = search.findViewById(R.id.serMemoryList);
        assertTrue(history.isShown());
        search.findViewById(R.id.title_search).performClick();
        assertEquals(Arrays.asList("shb9601.doc"), DriveScreens.shownNames((ListView) search.findViewById(R.id.search_file_list), 1));
        assertFalse(history.isShown());
    }

    @Test
    public void aFileSelectedInTheGridIsMarkedAndADownloadedOneShowsItsBadge() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "gsm9602-a.txt", new byte[] {1});
        DriveRoutes.put(-1L, "gsm9602-b.txt", new byte[] {2});
        TabJBoxFragment tab = openTab(2);
        List<String> names = DriveScreens.shownNames(fileList(tab), 2);
        int picked = names.indexOf("gsm9602-a.txt");
        int saved = names.indexOf("gsm9602-b.txt");
        java.io.File copy = ((JDFile) fileList(tab).getAdapter().getItem(saved)).getSaveFile();
        copy.getParentFile().mkdirs();
        Files.write(copy.toPath(), new byte[] {2});
        try {
            // the menu's grid, then a long press on a file
            tab.getView().findViewById(R.id.iv_right_setting_h).performClick();
            ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 4, 4);
            GridView grid = (GridView) tab.getView().findViewById(R.id.my_store_file_grid);
            grid.getOnItemLongClickListener().onItemLongClick(grid, null, picked, picked);
            shadowOf(Looper.getMainLooper()).idle();
            View cover = grid.getChildAt(picked - grid.getFirstVisiblePosition()).findViewById(R.id.file_cover_item_image);
            assertTrue(cover.isShown() && cover.getHeight() > 0);
            View other = grid.getChildAt(saved - grid.getFirstVisiblePosition());
            assertFalse(other.findViewById(R.id.file_cover_item_image).isShown());
            ImageView badge = (ImageView) other.findViewById(R.id.file_list_item_grid_image_isdown);
            assertTrue(badge.isShown());
            assertNotNull(badge.getDrawable());
        } finally {
            copy.delete();
            JDBaseActivity.getAppPreferences().edit().remove("display_mode").commit();
        }
    }

    /** The tab with the drive root listed (at least expected names). */
    private static TabJBoxFragment openTab(int expected) throws Exception {
        DriveScreens.phoneOnline(true);
        TabJBoxFragment tab = DriveScreens.jboxTab(DriveScreens.openMain());
        DriveScreens.shownNames(fileList(tab), expected);
        return tab;
    }

    private static ListView fileList(TabJBoxFragment tab) {
        return (ListView) tab.getView().findViewById(R.id.my_store_file_list);
    }

    /** A long press on the row at position: edit mode with that file selected. */
    private static void longPress(TabJBoxFragment tab, int position) {
        ListView list = fileList(tab);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    @Test
    public void theMenuMakesANewFolder() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "old.txt", new byte[] {1});
        TabJBoxFragment tab = openTab(1);
        tab.getView().findViewById(R.id.iv_right_setting_h).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 2, 2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // a box over the list, not a blank page in its place
        assertTrue(dialog.getWindow().isFloating());
        EditText name = (EditText) dialog.findViewById(R.id.newfile_et);
        name.setText("旅行");
        // the typed name, dark as the page's theme draws it, stands on a light box, not on the dialog's dark panel
        int ground = ((android.graphics.drawable.ColorDrawable) ((View) name.getParent()).getBackground()).getColor();
        assertTrue(android.graphics.Color.luminance(ground) - android.graphics.Color.luminance(name.getCurrentTextColor()) > 0.5f);
        dialog.findViewById(R.id.newfile_confirm).performClick();
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(-1L).contains("旅行")));
        assertTrue(DriveScreens.shownNames(fileList(tab), 2).contains("旅行"));
    }

    @Test
    public void theUploadDialogNamesEachKindToUpload() throws Exception {
        DriveRoutes.clear();
        TabJBoxFragment tab = openTab(0);
        tab.getView().findViewById(R.id.iv_right_upload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> words = new ArrayList<String>();
        for (int id : new int[] {R.id.upload_photo, R.id.upload_doc, R.id.upload_music, R.id.upload_video, R.id.upload_all}) {
            words.add(((TextView) ((ViewGroup) dialog.findViewById(id)).getChildAt(0)).getText().toString());
        }
        assertEquals("[我的图片, 我的文档, 我的音乐, 我的视频, 选择上传文件]", words.toString());
    }

    @Test
    public void aSelectedFileIsDeletedAfterConfirming() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "a.txt", new byte[] {1});
        DriveRoutes.put(-1L, "b.txt", new byte[] {2});
        TabJBoxFragment tab = openTab(2);
        longPress(tab, 0);
        tab.getView().findViewById(R.id.file_delete_for_edit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(-1L).size() == 1));
        assertEquals("[b.txt]", DriveRoutes.names(-1L).toString());
    }

    @Test
    public void aLongPressOnTheLoadingRowOfALongListIsIgnored() throws Exception {
        DriveRoutes.clear();
        for (int i = 0; i < 40; i++) {
            DriveRoutes.put(-1L, "row" + i + ".txt", new byte[] {1});
        }
        TabJBoxFragment tab = openTab(18);
        ListView list = fileList(tab);
        assertTrue(DriveScreens.waitFor(() -> list.getFooterViewsCount() > 0));
        longPress(tab, list.getCount() - 1);
        assertFalse(tab.fileListAdapter.isEditView());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowTappedInEditModeIsSelectedToo() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "tap-a.txt", new byte[] {1});
        DriveRoutes.put(-1L, "tap-b.txt", new byte[] {2});
        TabJBoxFragment tab = openTab(2);
        longPress(tab, 0);
        ListView list = fileList(tab);
        shadowOf(Looper.getMainLooper()).idle();
        View second = list.getChildAt(1);
        float x = second.getLeft() + second.getWidth() / 2f;
        float y = second.getTop() + second.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("已选定2个", tab.titleView.getText().toString());
        // 全选 stands clear of the title in its real width
        View all = tab.getView().findViewById(R.id.title_btn);
        assertTrue(((View) all.getParent()).getLeft() + all.getLeft() >= tab.titleView.getRight());
    }

    @Test
    public void deletingTheLastFileShowsTheNoFileView() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "esc7502.txt", new byte[] {1});
        TabJBoxFragment tab = openTab(1);
        longPress(tab, 0);
        tab.getView().findViewById(R.id.file_delete_for_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(DriveScreens.waitFor(() -> fileList(tab).getCount() == 0));
        assertTrue(DriveScreens.waitFor(() -> tab.noFileView.isShown()));
    }

    @Test
    public void deletingTheLastFileOfAFolderShowsItsNoFileView() throws Exception {
        DriveRoutes.clear();
        long docs = DriveRoutes.put(-1L, "lfd文档", null);
        DriveRoutes.put(docs, "lfd-a.txt", new byte[] {1});
        TabJBoxFragment tab = openTab(1);
        fileList(tab).performItemClick(null, 0, 0);
        JBoxFileDetailActivity page = Robolectric.buildActivity(JBoxFileDetailActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        final ListView files = (ListView) page.findViewById(R.id.my_store_file_list);
        assertEquals("[lfd-a.txt]", DriveScreens.shownNames(files, 1).toString());
        files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
        page.findViewById(R.id.file_delete_for_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(DriveScreens.waitFor(() -> files.getCount() == 0));
        assertTrue(page.findViewById(R.id.my_store_no_file).isShown());
    }

    @Test
    public void deletingTheOnlyFileInAFolderFromItsRowMenuShowsItsNoFileView() throws Exception {
        DriveRoutes.clear();
        long docs = DriveRoutes.put(-1L, "lfr文档", null);
        DriveRoutes.put(docs, "lfr-a.txt", new byte[] {1});
        TabJBoxFragment tab = openTab(1);
        fileList(tab).performItemClick(null, 0, 0);
        JBoxFileDetailActivity page = Robolectric.buildActivity(JBoxFileDetailActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        final ListView files = (ListView) page.findViewById(R.id.my_store_file_list);
        assertEquals("[lfr-a.txt]", DriveScreens.shownNames(files, 1).toString());
        deleteFirstFromItsRowMenu(files);
        assertTrue(DriveScreens.waitFor(() -> files.getCount() == 0));
        assertTrue(page.findViewById(R.id.my_store_no_file).isShown());
    }

    @Test
    public void aFileDeletedFromItsRowMenuLeavesTheListAsItWasToldUntilTheMainThreadRuns() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "rmd-a.txt", new byte[] {1});
        DriveRoutes.put(-1L, "rmd-b.txt", new byte[] {2});
        ListView list = fileList(openTab(2));
        deleteFirstFromItsRowMenu(list);
        assertEquals("[rmd-b.txt]", DriveScreens.shownNames(list, 1).toString());
    }

    @Test
    public void aFileDeletedFromItsRowMenuInAFolderLeavesTheListAsItWasToldUntilTheMainThreadRuns() throws Exception {
        DriveRoutes.clear();
        long docs = DriveRoutes.put(-1L, "rmf文档", null);
        DriveRoutes.put(docs, "rmf-a.txt", new byte[] {1});
        DriveRoutes.put(docs, "rmf-b.txt", new byte[] {2});
        TabJBoxFragment tab = openTab(1);
        fileList(tab).performItemClick(null, 0, 0);
        JBoxFileDetailActivity page = Robolectric.buildActivity(JBoxFileDetailActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        ListView files = (ListView) page.findViewById(R.id.my_store_file_list);
        assertEquals("[rmf-a.txt, rmf-b.txt]", DriveScreens.shownNames(files, 2).toString());
        deleteFirstFromItsRowMenu(files);
        assertEquals("[rmf-b.txt]", DriveScreens.shownNames(files, 1).toString());
    }

    @Test
    public void printFromTheRowMenuSaysWhatItNeedsFirst() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "prt-a.txt", new byte[] {1, 2});
        ListView list = fileList(openTab(1));
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.menu_middle_rl).performClick();
        assertEquals("文件未下载，请先下载后再打印", ShadowToast.getTextOfLatestToast());
        // once on the phone, the missing print app is offered
        java.io.File saved = ((JDFile) list.getAdapter().getItem(0)).getSaveFile();
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), new byte[] {1, 2});
        try {
            row.findViewById(R.id.menu_middle_rl).performClick();
            ViewGroup ask = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.uninstall_alters);
            assertTrue(ask.isShown());
            assertEquals("未安装打印插件，是否下载安装？", ((TextView) ask.getChildAt(0)).getText().toString());
        } finally {
            saved.delete();
        }
    }

    @Test
    public void aFileNamedWithAHashIsPrintedFromItsOwnPath() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "prt#2 50%.txt", new byte[] {1, 2});
        assertPrintedFromItsOwnPath(fileList(openTab(1)));
    }

    @Test
    public void aFileNamedWithAHashInAFolderIsPrintedFromItsOwnPath() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(DriveRoutes.put(-1L, "prt文档", null), "prt#3.txt", new byte[] {1, 2});
        TabJBoxFragment tab = openTab(1);
        ListView files = firstFolder(tab);
        assertPrintedFromItsOwnPath(files);
        ((Activity) files.getContext()).finish();
    }

    /** The drive tab's first row, a folder, opened: the folder page's list once it shows its file. */
    private static ListView firstFolder(TabJBoxFragment tab) throws Exception {
        fileList(tab).performItemClick(null, 0, 0);
        JBoxFileDetailActivity folder = Robolectric.buildActivity(JBoxFileDetailActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        ListView files = (ListView) folder.findViewById(R.id.my_store_file_list);
        DriveScreens.shownNames(files, 1);
        return files;
    }

    /** The bytes of the list's first file, tapped: downloaded, then opened. */
    private static byte[] openedFirstFile(ListView files) throws Exception {
        final Activity folder = (Activity) files.getContext();
        files.performItemClick(null, 0, 0);
        final Dialog progress = ShadowDialog.getLatestDialog();
        final Intent[] opened = new Intent[1];
        assertTrue(DriveScreens.waitFor(() -> !progress.isShowing() && (opened[0] = shadowOf(folder).getNextStartedActivity()) != null));
        Intent view = opened[0].getParcelableExtra(Intent.EXTRA_INTENT);
        return Files.readAllBytes(Paths.get(view.getData().getPath()));
    }

    /** The first row's file, on the phone, printed from its row's menu with the print app installed. */
    private static void assertPrintedFromItsOwnPath(ListView list) throws Exception {
        java.io.File saved = ((JDFile) list.getAdapter().getItem(0)).getSaveFile();
        Files.write(saved.toPath(), new byte[] {1, 2});
        android.content.pm.PackageInfo printApp = new android.content.pm.PackageInfo();
        printApp.packageName = "com.lenovo.cloudPrint";
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(printApp);
        android.content.ComponentName print = new android.content.ComponentName(printApp.packageName, "Print");
        android.content.IntentFilter filter = new android.content.IntentFilter("com.lenovo.cloudPrint.print_file");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        pm.addActivityIfNotPresent(print);
        pm.addIntentFilterForActivity(print, filter);
        list.getAdapter().getView(0, null, list).findViewById(R.id.menu_middle_rl).performClick();
        Intent printed;
        do {
            printed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!filter.hasAction(printed.getAction()));
        assertEquals(saved.getPath(), printed.getData().getPath());
    }

    /**
     * Deletes the first row's file from the row's menu and waits for the answer, without running
     * the main thread: the list's data is still what the list was told last (on a phone, a list
     * whose data changed before it was told throws at its next layout: "The content of the adapter
     * has changed but ListView did not receive a notification").
     */
    private static void deleteFirstFromItsRowMenu(ListView list) throws Exception {
        int told = list.getCount();
        list.getAdapter().getView(0, null, list).findViewById(R.id.menu_right_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // the drive's requests run one after another: this one runs once the delete was answered
        final CountDownLatch answered = new CountDownLatch(1);
        BackgroundHandler.run(answered::countDown);
        assertTrue(answered.await(15, TimeUnit.SECONDS));
        assertEquals(told, list.getAdapter().getCount());
    }

    @Test
    public void renameKeepsTheExtension() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "draft.doc", new byte[] {1});
        TabJBoxFragment tab = openTab(1);
        longPress(tab, 0);
        tab.getView().findViewById(R.string.re_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("final");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(-1L).contains("final.doc")
                && DriveScreens.shownNames(fileList(tab), 1).equals(Arrays.asList("final.doc"))));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFileIsMovedFromAFolderIntoTheChosenFolder() throws Exception {
        DriveRoutes.clear();
        long archive = DriveRoutes.put(-1L, "归档", null);
        long docs = DriveRoutes.put(-1L, "文档", null);
        DriveRoutes.put(docs, "memo.txt", new byte[] {1});
        TabJBoxFragment tab = openTab(2);
        ListView list = fileList(tab);
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(tab.getActivity()).getNextStartedActivity();
        JBoxFileDetailActivity folder = Robolectric.buildActivity(JBoxFileDetailActivity.class, opened).setup().get();
        ListView files = (ListView) folder.findViewById(R.id.my_store_file_list);
        assertEquals("[memo.txt]", DriveScreens.shownNames(files, 1).toString());
        // the folder's name stands left of 上传
        View name = folder.findViewById(R.id.title_text), upload = folder.findViewById(R.id.right_upload);
        assertTrue(((View) name.getParent()).getLeft() + name.getRight() <= ((View) upload.getParent()).getLeft() + upload.getLeft());
        files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 全选 stands clear of the edit title, with the transfers control put away like the others
        View all = folder.findViewById(R.id.title_btn);
        assertFalse(folder.findViewById(R.id.l_right_trans).isShown());
        assertTrue(((View) all.getParent()).getLeft() + all.getLeft() >= folder.findViewById(R.id.title_type_label_layout).getRight());
        folder.findViewById(R.string.move).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.findViewById(R.id.title_left_btn).getHeight() > 0);
        ListView dirs = (ListView) chooser.findViewById(R.id.choose_dir_list);
        assertEquals("[归档, 文档]", DriveScreens.shownNames(dirs, 2).toString());
        dirs.performItemClick(null, 0, 0);
        chooser.findViewById(R.id.title_right_btn).performClick();
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(archive).contains("memo.txt")
                && DriveScreens.shownNames(files, 0).isEmpty()));
        assertTrue(DriveRoutes.names(docs).isEmpty());
    }

    @Test
    public void theMoveDialogListsEachFolderOfALongFolderOnce() throws Exception {
        DriveRoutes.clear();
        long parent = DriveRoutes.put(-1L, "pga夹", null);
        List<String> others = new ArrayList<String>();
        for (int i = 1; i <= 20; i++) {
            DriveRoutes.put(parent, "pga" + (6800 + i), null);
            if (i > 1) {
                others.add("pga" + (6800 + i));
            }
        }
        TabJBoxFragment tab = openTab(1);
        fileList(tab).performItemClick(null, 0, 0);
        Intent opened = shadowOf(tab.getActivity()).getNextStartedActivity();
        JBoxFileDetailActivity folder = Robolectric.buildActivity(JBoxFileDetailActivity.class, opened).setup().get();
        ListView files = (ListView) folder.findViewById(R.id.my_store_file_list);
        DriveScreens.shownNames(files, 18);
        files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
        folder.findViewById(R.string.move).performClick();
        ListView dirs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.choose_dir_list);
        DriveScreens.shownNames(dirs, 1);
        // the folder being moved is left out of the first page; the next page goes on after it
        dirs.performItemClick(null, 0, 0);
        int rows = DriveScreens.shownNames(dirs, 17).size() + 1;
        AbsListView.OnScrollListener pages = (AbsListView.OnScrollListener) ((HeaderViewListAdapter) dirs.getAdapter()).getWrappedAdapter();
        pages.onScroll(dirs, 0, rows, rows);
        pages.onScrollStateChanged(dirs, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(others, DriveScreens.shownNames(dirs, 19));
    }

    @Test
    public void aFileRenamedInAFolderShowsItsNewNameWhenTheFolderIsOpenedAgain() throws Exception {
        DriveRoutes.clear();
        long dir = DriveRoutes.put(-1L, "流盘文档", null);
        DriveRoutes.put(dir, "流盘草稿.txt", new byte[] {1});
        TabJBoxFragment tab = openTab(1);
        fileList(tab).performItemClick(null, 0, 0);
        Intent opened = shadowOf(tab.getActivity()).getNextStartedActivity();
        JBoxFileDetailActivity folder = Robolectric.buildActivity(JBoxFileDetailActivity.class, opened).setup().get();
        ListView files = (ListView) folder.findViewById(R.id.my_store_file_list);
        assertEquals("[流盘草稿.txt]", DriveScreens.shownNames(files, 1).toString());
        files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
        folder.findViewById(R.string.re_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("流盘定稿");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(dir).contains("流盘定稿.txt")
                && DriveScreens.shownNames(files, 1).contains("流盘定稿.txt")));
        folder.finish();
        // the folder opened again from the tab lists the file under its new name
        fileList(tab).performItemClick(null, 0, 0);
        JBoxFileDetailActivity again = Robolectric.buildActivity(JBoxFileDetailActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        ListView shown = (ListView) again.findViewById(R.id.my_store_file_list);
        assertTrue(DriveScreens.shownNames(shown, 1).toString(),
                DriveScreens.waitFor(() -> DriveScreens.shownNames(shown, 1).equals(Arrays.asList("流盘定稿.txt"))));
    }

    @Test
    public void editModeOnTheRootLeavesOutTheBookEntryAfterAFolderWasOpened() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "leadsa6001", null);
        DriveRoutes.put(-1L, "leadsa6002.txt", new byte[] {1});
        DriveScreens.phoneOnline(true);
        JDBaseActivity.savePreference("_ebook", true);
        try {
            ActivityController<MainFragmentActivity> shown = Robolectric.buildActivity(MainFragmentActivity.class).setup();
            MainFragmentActivity main = shown.get();
            ViewGroup bar = (ViewGroup) main.findViewById(R.id.main_tab_bar);
            for (int i = 0; i < bar.getChildCount(); i++) {
                if (main.getString(R.string.main_tab_jbox).equals(((TextView) bar.getChildAt(i)).getText().toString())) {
                    bar.getChildAt(i).performClick();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            TabJBoxFragment tab = DriveScreens.jboxTab(main);
            ListView list = fileList(tab);
            int folder = DriveScreens.shownNames(list, 3).indexOf("leadsa6001");
            // the book entry's row menu shows its close-sync icon alone, no delete icon drawn over it
            int book = DriveScreens.shownNames(list, 3).indexOf(main.getString(R.string.my_ebook));
            assertNull(((ImageView) list.getAdapter().getView(book, null, list).findViewById(R.id.menu_right_image)).getDrawable());
            list.performItemClick(null, folder, folder);
            assertEquals(JBoxFileDetailActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // back from the folder: the tab shows the root again
            shown.pause().stop().restart().start().resume();
            int file = DriveScreens.shownNames(list, 3).indexOf("leadsa6002.txt");
            longPress(tab, file);
            assertEquals("[leadsa6001, leadsa6002.txt]", DriveScreens.shownNames(list, 2).toString());
        } finally {
            JDBaseActivity.getAppPreferences().edit().remove("_ebook").commit();
        }
    }

    @Test
    public void anEmptyFileShownInARowThatHeldAnotherFileShowsNoSize() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "leads2a-full.txt", new byte[2048]);
        DriveRoutes.put(-1L, "leads2a-empty.txt", new byte[0]);
        long dir = DriveRoutes.put(-1L, "leads2a6202", null);
        DriveRoutes.put(dir, "leads2a-full.doc", new byte[2048]);
        DriveRoutes.put(dir, "leads2a-empty.doc", new byte[0]);
        MainFragmentActivity main = DriveScreens.openMain();
        ListView list = (ListView) DriveScreens.jboxTab(main).getView().findViewById(R.id.my_store_file_list);
        List<String> names = DriveScreens.shownNames(list, 3);
        // on the tab, then in the folder opened from it
        assertEquals("", DriveScreens.sizeShownAfterReuse(list, names.indexOf("leads2a-full.txt"), names.indexOf("leads2a-empty.txt")));
        int folder = names.indexOf("leads2a6202");
        list.performItemClick(list.getAdapter().getView(folder, null, list), folder, folder);
        JBoxFileDetailActivity opened = Robolectric.buildActivity(JBoxFileDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView files = (ListView) opened.findViewById(R.id.my_store_file_list);
        List<String> inside = DriveScreens.shownNames(files, 2);
        assertEquals("", DriveScreens.sizeShownAfterReuse(files, inside.indexOf("leads2a-full.doc"), inside.indexOf("leads2a-empty.doc")));
        opened.findViewById(R.id.back_left).performClick();
    }

    @Test
    public void theDriveTabOpenedAgainFromAnotherTabListsItsFiles() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "tfa8401.doc", new byte[] {1});
        DriveScreens.phoneOnline(true);
        MainFragmentActivity main = DriveScreens.openMain();
        assertEquals("[tfa8401.doc]", DriveScreens.shownNames(fileList(DriveScreens.jboxTab(main)), 1).toString());
        DriveScreens.showTab(main, R.string.main_tab_home);
        DriveScreens.showTab(main, R.string.main_tab_jbox);
        assertEquals("[tfa8401.doc]", DriveScreens.shownNames(fileList(DriveScreens.jboxTab(main)), 1).toString());
    }

    @Test
    public void theGridChosenInAFolderIsShownByTheDriveTabAfterBack() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(DriveRoutes.put(-1L, "trd8752", null), "trd8753.doc", new byte[] {1});
        DriveScreens.phoneOnline(true);
        try {
            ActivityController<MainFragmentActivity> shown = DriveScreens.startMain();
            DriveScreens.showTab(shown.get(), R.string.main_tab_jbox);
            TabJBoxFragment tab = DriveScreens.jboxTab(shown.get());
            DriveScreens.shownNames(fileList(tab), 1);
            fileList(tab).performItemClick(null, 0, 0);
            JBoxFileDetailActivity folder = Robolectric.buildActivity(JBoxFileDetailActivity.class,
                    shadowOf(shown.get()).getNextStartedActivity()).setup().get();
            DriveScreens.shownNames((ListView) folder.findViewById(R.id.my_store_file_list), 1);
            // the folder page's menu switches to the grid, then Back
            folder.findViewById(R.id.right_setting).performClick();
            ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 4, 4);
            folder.findViewById(R.id.back_left).performClick();
            shown.pause().stop().restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(tab.getView().findViewById(R.id.my_store_file_grid).isShown());
            assertFalse(fileList(tab).isShown());
        } finally {
            JDBaseActivity.getAppPreferences().edit().remove("display_mode").commit();
        }
    }

    @Test
    public void aSubfolderLeftBeforeItsFilesCameLeavesTheFolderBackedUpToAsItWas() throws Exception {
        DriveRoutes.clear();
        long docs = DriveRoutes.put(-1L, "lta文档", null);
        final long sub = DriveRoutes.put(docs, "lta子夹", null);
        final long late = DriveRoutes.put(sub, "lta-sub.txt", new byte[] {1});
        DriveRoutes.put(docs, "lta-doc.txt", new byte[] {2});
        TabJBoxFragment tab = openTab(1);
        fileList(tab).performItemClick(null, 0, 0);
        JBoxFileDetailActivity folder = Robolectric.buildActivity(JBoxFileDetailActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        ListView files = (ListView) folder.findViewById(R.id.my_store_file_list);
        assertEquals("[lta子夹, lta-doc.txt]", DriveScreens.shownNames(files, 2).toString());
        // the subfolder's listing is slow to come
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        BackendServer server = BackendServer.start();
        server.on("/j/service/getFileList", request -> {
            asked.countDown();
            release.await(10, TimeUnit.SECONDS);
            JSONObject file = new JSONObject().put("fileId", late).put("parentId", sub).put("fileName", "lta-sub.txt")
                    .put("type", 0).put("fileLength", 1L);
            return Reply.ok(new JSONObject().put("list", new JSONArray().put(file)).put("totalNums", 1));
        });
        try {
            files.performItemClick(null, 0, 0);
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            // the user gives up waiting: Back closes the spinner, the back arrow goes up again
            ShadowDialog.getLatestDialog().onBackPressed();
            folder.findViewById(R.id.back_left).performClick();
            release.countDown();
            // the drive's requests run one after another: this one runs once the late answer was taken
            final CountDownLatch taken = new CountDownLatch(1);
            BackgroundHandler.run(taken::countDown);
            assertTrue(taken.await(15, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("lta文档", ((TextView) folder.findViewById(R.id.title_text)).getText().toString());
            assertEquals("[lta子夹, lta-doc.txt]", DriveScreens.shownNames(files, 2).toString());
        } finally {
            release.countDown();
            new DriveRoutes().register(server);
        }
    }

    @Test
    public void aFileDeletedInAFolderIsGoneWhenTheAnswerCameWhileTheUserWasAway() throws Exception {
        DriveRoutes.clear();
        long docs = DriveRoutes.put(-1L, "awd文档", null);
        DriveRoutes.put(docs, "awd-a.txt", new byte[] {1});
        DriveRoutes.put(docs, "awd-b.txt", new byte[] {2});
        TabJBoxFragment tab = openTab(1);
        fileList(tab).performItemClick(null, 0, 0);
        ActivityController<JBoxFileDetailActivity> page = Robolectric.buildActivity(JBoxFileDetailActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup();
        final ListView files = (ListView) page.get().findViewById(R.id.my_store_file_list);
        assertEquals("[awd-a.txt, awd-b.txt]", DriveScreens.shownNames(files, 2).toString());
        // the delete is slow to be answered
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        BackendServer server = BackendServer.start();
        server.on("/j/service/delete", request -> {
            asked.countDown();
            release.await(10, TimeUnit.SECONDS);
            return Reply.ok(new JSONObject());
        });
        try {
            files.getOnItemLongClickListener().onItemLongClick(files, null, 0, 0);
            page.get().findViewById(R.id.file_delete_for_edit).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            final Dialog spinner = ShadowDialog.getLatestDialog();
            // the user leaves the app for a moment and comes back before the answer
            page.pause().stop().restart().resume();
            release.countDown();
            assertTrue(DriveScreens.shownNames(files, 1).toString(), DriveScreens.waitFor(() -> !spinner.isShowing()
                    && DriveScreens.shownNames(files, 1).equals(Arrays.asList("awd-b.txt"))));
        } finally {
            release.countDown();
            new DriveRoutes().register(server);
        }
    }
}
