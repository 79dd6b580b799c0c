package com.weltetia.cloud.jbox.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.jd.smart.stub.SignInRoutes;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.utils.BackgroundHandler;
import com.weltetia.cloud.jbox.view.UploadChooseDirDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A file shared from another app (ACTION_SEND) goes to the drive after the choice of a folder, a
 * signed-out user signing in first (Back there drops it); with no network the upload is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadShareFileActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @After
    public void letTransfersFinish() throws Exception {
        DriveScreens.settle();
    }

    private static Dialog chooser;

    /** Shares a file from outside the app, signs in and confirms the root folder. */
    private static UploadShareFileActivity shareAndConfirm(String name, byte[] data) throws Exception {
        UploadShareFileActivity share = shareFromAnotherApp(name, data);
        Intent login = shadowOf(share).getNextStartedActivity();
        assertEquals("com.jd.smart.activity.LoginActivity", login.getComponent().getClassName());
        shadowOf(share).receiveResult(login, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.confirm).performClick();
        return share;
    }

    @Test
    public void aSharedFileIsUploadedToTheChosenFolder() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(DriveRoutes.put(-1L, "文档", null), "2016", null);
        DriveScreens.phoneOnline(true);
        final byte[] data = "shared from another app".getBytes("UTF-8");
        shareAndConfirm("shared.txt", data);
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(-1L).contains("shared.txt")));
        assertArrayEquals(data, DriveRoutes.data(DriveRoutes.ids(-1L).get(1)));
        // the chooser's folder that holds a folder has the arrow to open it
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ListView dirs = (ListView) chooser.findViewById(R.id.choose_dir_list);
        assertEquals("[文档]", DriveScreens.shownNames(dirs, 1).toString());
        assertEquals(View.VISIBLE, dirs.getAdapter().getView(0, null, dirs).findViewById(R.id.sub_list).getVisibility());
    }

    /** Another app's share of the file, as the system delivers it: to the app's entry whose filter takes it. */
    private static UploadShareFileActivity shareFromAnotherApp(String name, byte[] data) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File shared = new File(System.getProperty("java.io.tmpdir"), name);
        FileOutputStream out = new FileOutputStream(shared);
        out.write(data);
        out.close();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        ResolveInfo entry = null;
        for (ResolveInfo ri : app.getPackageManager().queryIntentActivities(send, 0)) {
            if (app.getPackageName().equals(ri.activityInfo.packageName)) {
                entry = ri;
            }
        }
        assertEquals(UploadShareFileActivity.class.getName(), entry == null ? null : entry.activityInfo.name);
        assertTrue(entry.activityInfo.exported);
        send.setClassName(entry.activityInfo.packageName, entry.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UploadShareFileActivity share = Robolectric.buildActivity(UploadShareFileActivity.class, send).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        return share;
    }

    /** The folder chooser the share page shows. */
    private static Dialog shownChooser() {
        Dialog chooser = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UploadChooseDirDialog && d.isShowing()) {
                chooser = d;
            }
        }
        assertTrue("the folder chooser shows", chooser != null);
        return chooser;
    }

    @Test
    public void aSignedInUsersShareGoesToTheFolderChosenAndTheTransferList() throws Exception {
        DriveRoutes.clear();
        long folder = DriveRoutes.put(-1L, "sha9500", null);
        DriveScreens.phoneOnline(true);
        DriveScreens.logIn("13900009500", "sha9500pw");
        UploadShareFileActivity share = shareFromAnotherApp("sha9500.txt", new byte[] {1});
        assertEquals(null, shadowOf(share).getNextStartedActivity());
        Dialog chooser = shownChooser();
        ListView dirs = (ListView) chooser.findViewById(R.id.choose_dir_list);
        assertEquals("[sha9500]", DriveScreens.shownNames(dirs, 1).toString());
        // the folder's row is tapped
        DriveScreens.tapShownRow(dirs, 0);
        chooser.findViewById(R.id.confirm).performClick();
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(folder).contains("sha9500.txt")));
        Intent opened = shadowOf(share).getNextStartedActivity();
        assertEquals(TransmissionManagerActivity.class.getName(), opened.getComponent().getClassName());
        TransmissionManagerActivity transfers = Robolectric.buildActivity(TransmissionManagerActivity.class, opened).setup().get();
        ListView done = (ListView) transfers.findViewById(R.id.transed_layout);
        assertTrue(DriveScreens.waitFor(() -> DriveScreens.shownNames(done, 0).contains("sha9500.txt")));
    }

    @Test
    public void aFolderMadeInTheChooserLeavesItsListAsItWasToldUntilTheMainThreadRuns() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "nfc9510", null);
        DriveScreens.phoneOnline(true);
        DriveScreens.logIn("13900009510", "nfc9510pw");
        shareFromAnotherApp("nfc9510.txt", new byte[] {1});
        Dialog chooser = shownChooser();
        ListView dirs = (ListView) chooser.findViewById(R.id.choose_dir_list);
        assertEquals("[nfc9510]", DriveScreens.shownNames(dirs, 1).toString());
        EditText name = (EditText) chooser.findViewById(R.id.newdir_name);
        name.setText("nfc9511");
        // the keyboard's Enter after the name leaves it one line
        name.setSelection(7);
        name.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        name.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        int told = dirs.getCount();
        chooser.findViewById(R.id.newdir_confirm).performClick();
        // the drive's requests run one after another: this one runs once the folder was made
        final CountDownLatch answered = new CountDownLatch(1);
        BackgroundHandler.run(answered::countDown);
        assertTrue(answered.await(15, TimeUnit.SECONDS));
        assertEquals(told, dirs.getAdapter().getCount());
        assertTrue(DriveScreens.shownNames(dirs, 2).contains("nfc9511"));
    }

    @Test
    public void theChoosersButtonsAreNamedAndTheLeftOneOpensTheNewFolderRow() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        DriveScreens.logIn("13900009520", "nfc9520pw");
        shareFromAnotherApp("nfc9520.txt", new byte[] {1});
        Dialog chooser = shownChooser();
        assertEquals("新建文件夹", ((TextView) chooser.findViewById(R.id.newdir)).getText().toString());
        assertEquals("确定", ((TextView) chooser.findViewById(R.id.confirm)).getText().toString());
        // the folder's name is in the row a tap chooses
        assertEquals(chooser.findViewById(R.id.parent_dir), chooser.findViewById(R.id.parent_dir_name).getParent());
        // the folder rows' black names stand on a light list, not the dialog's dark panel
        assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable)
                chooser.findViewById(R.id.choose_dir_list).getBackground()).getColor());
        chooser.findViewById(R.id.newdir).performClick();
        assertTrue(chooser.isShowing());
        assertTrue(chooser.findViewById(R.id.newdir_name).isShown());
        // its confirm mark beside the name takes a fingertip (dp at this density)
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.findViewById(R.id.newdir_confirm).getHeight() >= 24);
    }

    @Test
    public void theChoosersArrowToAFoldersFoldersCanBeSeenAndOpensThem() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(DriveRoutes.put(-1L, "sla9604", null), "sla9605", null);
        DriveScreens.phoneOnline(true);
        DriveScreens.logIn("13900009604", "sla9604pw");
        shareFromAnotherApp("sla9604.txt", new byte[] {1});
        ListView dirs = (ListView) shownChooser().findViewById(R.id.choose_dir_list);
        assertEquals("[sla9604]", DriveScreens.shownNames(dirs, 1).toString());
        ImageView arrow = (ImageView) dirs.getAdapter().getView(0, null, dirs).findViewById(R.id.sub_list);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertNotNull(arrow.getDrawable());
        arrow.performClick();
        assertTrue(DriveScreens.waitFor(() -> DriveScreens.shownNames(dirs, 1).equals(java.util.Arrays.asList("sla9605"))));
    }

    /** The share page is its folder chooser alone: the app the file was shared from shows around it. */
    @Test
    public void theAppSharedFromShowsAroundTheFolderChooser() throws Exception {
        DriveScreens.phoneOnline(true);
        DriveScreens.logIn("13900009530", "sha9530pw");
        UploadShareFileActivity share = shareFromAnotherApp("sha9530.txt", new byte[] {1});
        shownChooser();
        assertEquals(PixelFormat.TRANSPARENT, share.getWindow().getDecorView().getBackground().getOpacity());
    }

    @Test
    public void aSignedOutUserSignsInAndThenChoosesTheFolderOrLeavesWithBack() throws Exception {
        DriveScreens.phoneOnline(true);
        SignInRoutes.current.addAccount("usersha9501", "13900009501", "sha9501pw", com.jd.smart.utils.DeviceUtils.getUuid());
        // Back on the sign-in page drops the share
        UploadShareFileActivity left = shareFromAnotherApp("sha9501-left.txt", new byte[] {1});
        Intent asked = shadowOf(left).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(left).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertTrue(left.isFinishing());
        // signing in goes back to the shared file's folder chooser, not to the main screen
        UploadShareFileActivity share = shareFromAnotherApp("sha9501.txt", new byte[] {1});
        Intent signIn = shadowOf(share).getNextStartedActivity();
        final LoginActivity page = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        ((EditText) page.findViewById(R.id.username)).setText("13900009501");
        ((EditText) page.findViewById(R.id.password)).setText("sha9501pw");
        page.findViewById(R.id.button_login).performClick();
        assertTrue(DriveScreens.waitFor(() -> page.isFinishing()));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        shadowOf(share).receiveResult(signIn, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        shownChooser();
        assertFalse(share.isFinishing());
    }

    @Test
    public void aShareTurnedWithThePhoneBeforeTheSignInOpensAsksForOneSignIn() throws Exception {
        DriveScreens.phoneOnline(true);
        File shared = new File(System.getProperty("java.io.tmpdir"), "sha9502.txt");
        new FileOutputStream(shared).close();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
                .setClass(RuntimeEnvironment.getApplication(), UploadShareFileActivity.class);
        // the signed-out user turns the phone before the sign-in opens: the page is made again
        Robolectric.buildActivity(UploadShareFileActivity.class, send).setup().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        int signIns = 0;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                signIns++;
            }
        }
        assertEquals(1, signIns);
    }

    @Test
    public void withNoNetworkTheUploadIsRefused() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        UploadShareFileActivity share = shareAndConfirm("offline.txt", new byte[] {1});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(share.getString(R.string.warn_no_net_work), ShadowToast.getTextOfLatestToast());
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            assertFalse(started.toString(), HttpTransmissionService.class.getName().equals(started.getComponent().getClassName()));
        }
        assertTrue(share.isFinishing());
        assertTrue(DriveRoutes.names(-1L).isEmpty());
    }
    /** An app that shares its items by content URI and keeps no file path for them. */
    public static class PathlessProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aSharedItemWithNoFilePathIsRefused() throws Exception {
        Robolectric.setupContentProvider(PathlessProvider.class, "pathless.example");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://pathless.example/photos/7"));
        UploadShareFileActivity share = Robolectric.buildActivity(UploadShareFileActivity.class, send).setup().get();
        assertEquals(share.getString(R.string.upload_unselect_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }
}
