package com.weltetia.cloud.jbox.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.fragment.TabJBoxFragment;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.jd.smart.stub.Reply;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.utils.BackgroundHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Bought e-books: with book sync on, the drive root shows "my e-books"; a bought book is handed
 * to the reader app by intent; the title menu's free list shows the bookstore's free books.
 */
@RunWith(RobolectricTestRunner.class)
public class EBookAcitivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** The app keeps its preferences in a static across tests: book sync and sign-in go again. */
    @After
    public void signOutAndStopBookSync() {
        JDBaseActivity.getAppPreferences().edit().remove("_ebook").remove("music_cookie").commit();
    }

    /** Opens "my e-books" from the drive root, with the reader app installed. */
    private EBookAcitivity openShelf() throws Exception {
        DriveRoutes.put(-1L, "notes.txt", new byte[] {1});
        DriveScreens.phoneOnline(true);
        JDBaseActivity.savePreference("_ebook", true);
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.weltetia.app.reader";
        reader.versionCode = 20;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(reader);

        TabJBoxFragment tab = DriveScreens.jboxTab(DriveScreens.openMain());
        ListView files = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
        DriveScreens.shownNames(files, 2);
        JDFile first = (JDFile) files.getAdapter().getItem(0);
        assertEquals(JDFile.CLOUD_EBOOK_ID, first.getFileId());
        files.performItemClick(null, 0, 0);
        Intent opened = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(EBookAcitivity.class.getName(), opened.getComponent().getClassName());

        return Robolectric.buildActivity(EBookAcitivity.class, opened).setup().get();
    }

    @Test
    public void aBoughtBookOpensInTheReaderApp() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.putBook(77L, "三体", "刘慈欣", 23.5);
        EBookAcitivity shelf = openShelf();
        final ListView books = (ListView) shelf.findViewById(R.id.list_book);
        assertTrue(DriveScreens.waitFor(() -> books.getAdapter() != null && books.getChildCount() > 0));
        // the row shows the book, what it cost and when it was bought
        android.view.View row = books.getChildAt(0);
        assertEquals("三体", ((TextView) row.findViewById(R.id.tvBookName)).getText().toString());
        assertEquals("￥ 23.5", ((TextView) row.findViewById(R.id.tvPrice)).getText().toString());
        String day = ((TextView) row.findViewById(R.id.buy_day)).getText().toString();
        assertTrue(day, day.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // and the book's cover
        final ImageView cover = (ImageView) row.findViewById(R.id.ivCover);
        assertTrue(DriveScreens.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable));
        // The user's sign-in cookie, which the reader app gets along with the book.
        com.weltetia.cloud.jbox.http.CommonHttpUtils.saveCookieToLocal("music_cookie", "pin=tester");
        books.performItemClick(null, 0, 0);
        Intent read = shadowOf(shelf).getNextStartedActivity();
        assertEquals("com.weltetia.app.reader", read.getPackage());
        assertTrue(read.getDataString(), read.getDataString().contains("\"bookId\":77"));
    }

    @Test
    public void theTitleMenuListsTheStoresFreeBooks() throws Exception {
        DriveRoutes.clear();
        EBookAcitivity shelf = openShelf();
        shelf.findViewById(R.id.title_type_label_layout).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(shelf.getString(R.string.my_ebook_free), menu.getAdapter().getItem(1));
        menu.performItemClick(null, 1, 1);
        final ListView free = (ListView) shelf.findViewById(R.id.list_free_book);
        assertTrue(DriveScreens.waitFor(() -> free.getAdapter() != null && free.getAdapter().getCount() == DriveRoutes.FREE_BOOKS.length
                && free.getChildCount() > 0));
        android.view.View row = free.getChildAt(0);
        assertEquals(DriveRoutes.FREE_BOOKS[0][1], ((TextView) row.findViewById(R.id.tvBookName)).getText().toString());
        assertEquals(DriveRoutes.FREE_BOOKS[0][2], ((TextView) row.findViewById(R.id.tvAuthor)).getText().toString());
        final ImageView cover = (ImageView) row.findViewById(R.id.ivCover);
        assertTrue(DriveScreens.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable));
        // a free book goes to the reader app marked free, with no order
        com.weltetia.cloud.jbox.http.CommonHttpUtils.saveCookieToLocal("music_cookie", "pin=tester");
        free.performItemClick(null, 0, 0);
        Intent read = shadowOf(shelf).getNextStartedActivity();
        assertEquals("com.weltetia.app.reader", read.getPackage());
        assertTrue(read.getDataString(), read.getDataString().contains("\"isFreeBook\":true"));
        assertTrue(read.getDataString(), read.getDataString().contains("\"bookId\":" + DriveRoutes.FREE_BOOKS[0][0]));
    }

    @Test
    public void theFreeListChosenWhileTheBoughtListLoadsIsNotCoveredByItsEmptyNotice() throws Exception {
        DriveRoutes.clear();
        // the bought list (none bought) is slow to come
        final CountDownLatch asked = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        BackendServer server = BackendServer.start();
        server.on("/j/service/getEBook", request -> {
            asked.countDown();
            release.await(10, TimeUnit.SECONDS);
            return Reply.ok(new JSONObject().put("amount", 0).put("currentPage", 1).put("pageSize", 1).put("totalPage", 1)
                    .put("resultList", new JSONArray()));
        });
        try {
            EBookAcitivity shelf = openShelf();
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            // the user gives up waiting: Back closes the spinner, the title menu picks the free books
            ShadowDialog.getLatestDialog().onBackPressed();
            shelf.findViewById(R.id.title_type_label_layout).performClick();
            ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
            release.countDown();
            final ListView free = (ListView) shelf.findViewById(R.id.list_free_book);
            assertTrue(DriveScreens.waitFor(() -> free.getAdapter().getCount() == DriveRoutes.FREE_BOOKS.length));
            assertEquals(View.GONE, shelf.findViewById(R.id.tv_empty).getVisibility());
        } finally {
            release.countDown();
            new DriveRoutes().register(server);
        }
    }

    @Test
    public void theFreeBooksLeaveTheListAsItWasToldUntilTheMainThreadRuns() throws Exception {
        DriveRoutes.clear();
        EBookAcitivity shelf = openShelf();
        shelf.findViewById(R.id.title_type_label_layout).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        ListView free = (ListView) shelf.findViewById(R.id.list_free_book);
        int told = free.getCount();
        // the drive's requests run one after another: this one runs once the free books came
        final CountDownLatch answered = new CountDownLatch(1);
        BackgroundHandler.run(answered::countDown);
        assertTrue(answered.await(15, TimeUnit.SECONDS));
        assertEquals(told, free.getAdapter().getCount());
    }

    @Test
    public void aBookListThatFailsToLoadSaysSo() throws Exception {
        DriveRoutes.clear();
        BackendServer server = BackendServer.start();
        server.on("/j/service/getEBook", request -> Reply.text(500, ""));
        try {
            EBookAcitivity shelf = openShelf();
            final View failed = shelf.findViewById(R.id.book_empty);
            assertTrue(DriveScreens.waitFor(() -> failed.isShown()));
            assertEquals("加载失败,请检查网络", ((TextView) ((android.view.ViewGroup) failed).getChildAt(0)).getText().toString());
        } finally {
            new DriveRoutes().register(server);
        }
    }
}
