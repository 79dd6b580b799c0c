package com.weltetia.cloud.jbox.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.LoginActivity;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.jd.smart.stub.Handler;
import com.jd.smart.stub.Reply;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.utils.BackgroundHandler;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.utils.SizeUtils;
import com.weltetia.cloud.jbox.utils.UserUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The drive settings, opened from the jbox tab's menu: the space used, the Wi-Fi only switch, the
 * photo backup switch and the download folder.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    @Test
    public void settingsShowTheSpaceUsedAndSwitchWifiOnly() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "big.bin", new byte[3 * 1024 * 1024]);
        DriveScreens.phoneOnline(false);
        MainFragmentActivity main = DriveScreens.openMain();
        DriveScreens.jboxTab(main).getView().findViewById(R.id.iv_right_setting_h).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 5, 5);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        final TextView space = (TextView) settings.findViewById(R.id.user_space_size);
        final String used = settings.getString(R.string.used) + SizeUtils.changByteSizeToString(3L * 1024 * 1024);
        assertTrue(space.getText().toString(), DriveScreens.waitFor(() -> space.getText().toString().startsWith(used)));
        // a small share of the space still shows on the bar
        assertEquals(1, ((ProgressBar) settings.findViewById(R.id.progressbar)).getProgress());

        // Wi-Fi only is on at first: on mobile data a transfer is held back; switched off it is not.
        CheckBox wifiOnly = (CheckBox) settings.findViewById(R.id.wifi_checkbox);
        assertTrue(wifiOnly.isChecked());
        assertTrue(NetUtils.getOnlyWifi());
        wifiOnly.performClick();
        assertFalse(UserUtils.getWIFIDownloadAndUpload());
        assertFalse(NetUtils.getOnlyWifi());
    }

    @Test
    public void thePhotoBackupGuideNamesItsChoices() throws Exception {
        DriveScreens.phoneOnline(true);
        // the guide shows until a backup choice was made (kept in the app's preferences across tests)
        JDBaseActivity.savePreference(PreferenceUtil.getValue(RuntimeEnvironment.getApplication(), "pref_user", "user_name", "") + "_photo", true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.photo_checkbox).performClick();
        android.app.Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals("备份全部照片", ((TextView) ((ViewGroup) guide.findViewById(R.id.copyallphoto)).getChildAt(0)).getText().toString());
        assertEquals("只备份新照片", ((TextView) ((ViewGroup) guide.findViewById(R.id.copynewphoto)).getChildAt(0)).getText().toString());
        assertEquals("以后再说", ((TextView) ((ViewGroup) guide.findViewById(R.id.later_to_say)).getChildAt(0)).getText().toString());
        guide.findViewById(R.id.later_to_say).performClick();
        assertFalse(guide.isShowing());
    }

    @Test
    public void photoBackupSwitchIsKeptOnTheDrive() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        // a photo taken with the phone's camera
        byte[] bytes = cameraPhoto("IMG_0001.jpg", 100 * 1024, 7);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.photo_checkbox).performClick();
        // the first time a guide asks which photos to back up; the phone's album is made on the drive
        ShadowDialog.getLatestDialog().findViewById(R.id.copyallphoto).performClick();
        assertTrue(DriveScreens.waitFor(() -> JDBaseActivity.getAppPreferences().getBoolean("is_photo_sync", false)));
        // the photo is backed up into the album
        final long album = DriveRoutes.ids(-1L).get(0);
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(album).contains("IMG_0001.jpg")));
        assertArrayEquals(bytes, DriveRoutes.data(DriveRoutes.ids(album).get(0)));
        // opened again without the phone's copy of the switch, the page shows the drive's: on
        JDBaseActivity.getAppPreferences().edit().remove("is_photo_sync").commit();
        final SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final CheckBox photo = (CheckBox) again.findViewById(R.id.photo_checkbox);
        assertTrue(DriveScreens.waitFor(() -> photo.isChecked()));
        // switched off, and opened again with a stale "on" on the phone, it shows off
        photo.performClick();
        assertTrue(DriveScreens.waitFor(() -> !JDBaseActivity.getAppPreferences().getBoolean("is_photo_sync", true)));
        JDBaseActivity.getAppPreferences().edit().putBoolean("is_photo_sync", true).commit();
        final CheckBox third = (CheckBox) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.photo_checkbox);
        assertTrue(DriveScreens.waitFor(() -> !third.isChecked()));
        // switched on again, the photo the album holds is named as backed up and not sent again
        third.performClick();
        assertTrue(DriveScreens.waitFor(() -> "IMG_0001.jpg".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, DriveRoutes.names(album).size());
    }

    @Test
    public void theDrivesAnswerTurnsTheBackupSwitchOnTheMainThread() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        // the phone has the backup off, the drive answers (once the page shows) that it is on
        JDBaseActivity.getAppPreferences().edit().putBoolean("is_photo_sync", false).commit();
        final CountDownLatch release = new CountDownLatch(1);
        BackendServer server = BackendServer.start();
        server.on("/s2c/getUserSettingStatus.html", request -> {
            release.await(10, TimeUnit.SECONDS);
            return Reply.ok(new JSONObject().put("status", true));
        });
        try {
            final CheckBox photo = (CheckBox) Robolectric.buildActivity(SettingActivity.class).setup().get()
                    .findViewById(R.id.photo_checkbox);
            // a view may only be changed on the main thread (on a phone its checked drawable starts
            // an animation that needs one)
            final AtomicReference<Boolean> onMain = new AtomicReference<Boolean>();
            photo.setOnCheckedChangeListener((box, checked) -> onMain.set(Looper.myLooper() == Looper.getMainLooper()));
            release.countDown();
            assertTrue(DriveScreens.waitFor(() -> onMain.get() != null));
            assertTrue(photo.isChecked());
            assertTrue("the switch was changed off the main thread", onMain.get());
        } finally {
            release.countDown();
            new DriveRoutes().register(server);
            JDBaseActivity.getAppPreferences().edit().remove("is_photo_sync").commit();
        }
    }

    @Test
    public void anAlbumMadeAgainFromTheSwitchGetsThePhotos() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        cameraPhoto("IMG_0002.jpg", 50 * 1024, 8);
        // the guide was answered before, but the drive holds no album of the phone now
        JDBaseActivity.savePreference(PreferenceUtil.getValue(RuntimeEnvironment.getApplication(), "pref_user", "user_name", "") + "_photo", false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.photo_checkbox).performClick();
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.ids(-1L).size() == 1
                && DriveRoutes.names(DriveRoutes.ids(-1L).get(0)).contains("IMG_0002.jpg")));
    }

    @Test
    public void theNextUserOnThePhoneGetsThePhotosTheFirstBackedUp() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        cameraPhoto("IMG_7010.jpg", 40 * 1024, 7010);
        // a user backs the photo up, then switches the backup off and on: the phone notes it as backed up
        DriveScreens.logIn("13900007010", "70107010");
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.photo_checkbox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copyallphoto).performClick();
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.ids(-1L).size() == 1
                && DriveRoutes.names(DriveRoutes.ids(-1L).get(0)).contains("IMG_7010.jpg")));
        final CheckBox photo = (CheckBox) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.photo_checkbox);
        // the page shows the phone's copy of the switch until the drive's answer: the drive's
        // requests run one after another, so this runs once that answer was handled
        final CountDownLatch answered = new CountDownLatch(1);
        BackgroundHandler.run(answered::countDown);
        assertTrue(answered.await(15, TimeUnit.SECONDS));
        assertTrue(DriveScreens.waitFor(() -> photo.isChecked()));
        photo.performClick();
        assertTrue(DriveScreens.waitFor(() -> !JDBaseActivity.getAppPreferences().getBoolean("is_photo_sync", true)));
        photo.performClick();
        assertTrue(DriveScreens.waitFor(() -> "IMG_7010.jpg".equals(ShadowToast.getTextOfLatestToast())));

        // another user logs in on the phone, with a drive of his own (the stand-in, told no user by
        // the drive's requests, is emptied for him), and switches the backup on: his album gets the photo
        DriveScreens.logOutAndLogInAs("13900007011", "70117011");
        DriveRoutes.clear();
        SettingActivity next = Robolectric.buildActivity(SettingActivity.class).setup().get();
        next.findViewById(R.id.photo_checkbox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copyallphoto).performClick();
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.ids(-1L).size() == 1
                && DriveRoutes.names(DriveRoutes.ids(-1L).get(0)).contains("IMG_7010.jpg")));
        // the phone's copy of the switch (kept in memory across tests) is not left to the next test
        JDBaseActivity.getAppPreferences().edit().remove("is_photo_sync").commit();
    }

    @Test
    public void allPhotosChosenByTheNextUserAreBackedUpThoughTheFirstChoseNewOnes() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        cameraPhoto("IMG_7020.jpg", 4096, 7020);
        try {
            // a user backs up only the photos taken from now on
            DriveScreens.logIn("13900007020", "70207020");
            Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.photo_checkbox).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.copynewphoto).performClick();
            assertTrue(DriveScreens.waitFor(() -> DriveRoutes.ids(-1L).size() == 1));
            DriveScreens.settle();
            // the next user on the phone backs up all photos: the older one too
            DriveScreens.logOutAndLogInAs("13900007021", "70217021");
            DriveRoutes.clear();
            Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.photo_checkbox).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.copyallphoto).performClick();
            assertTrue(DriveScreens.waitFor(() -> DriveRoutes.ids(-1L).size() == 1
                    && DriveRoutes.names(DriveRoutes.ids(-1L).get(0)).contains("IMG_7020.jpg")));
        } finally {
            JDBaseActivity.getAppPreferences().edit().remove("is_photo_sync").remove("newphoto_taketime").commit();
        }
    }

    /** A photo of the given size taken with the phone's camera, in the phone's photo store; gives its bytes. */
    private static byte[] cameraPhoto(String name, int size, long seed) throws Exception {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        File taken = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        taken.getParentFile().mkdirs();
        Files.write(taken.toPath(), bytes);
        PhonePhotos.photo = taken.getAbsolutePath();
        Robolectric.buildContentProvider(PhonePhotos.class).create("media");
        return bytes;
    }

    /** The phone's photo store (MediaStore) as the backup reads it: one camera photo. */
    public static class PhonePhotos extends ContentProvider {
        static String photo;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN});
            cursor.addRow(new Object[] {1, photo, new File(photo).lastModified()});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chosenDownloadFolderIsWhereDownloadsGo() {
        DriveScreens.phoneOnline(true);
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.downloadpath).performClick();
            Intent opened = shadowOf(settings).getNextStartedActivity();
            SDCardPathActivity picker = Robolectric.buildActivity(SDCardPathActivity.class, opened).setup().get();
            ListView folders = (ListView) picker.findViewById(R.id.listview);
            folders.performItemClick(null, picker.children_paths.indexOf(movies.getAbsolutePath()), 0);
            picker.findViewById(R.id.choose).performClick();
            assertEquals(movies.getAbsolutePath(), FileUtils.getSaveFileDir().getAbsolutePath());
            // the settings opened again show the long folder path beside its label, not over it
            settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            TextView path = (TextView) settings.findViewById(R.id.downloadpath_text);
            assertTrue(path.getLeft() >= ((ViewGroup) path.getParent()).getChildAt(0).getRight());
        } finally {
            // the app's preferences outlive the test: later tests download to their own folders
            JDBaseActivity.savePreference("download_path", (String) null);
        }
    }

    @Test
    public void aFirstFolderMadeInAnEmptyFolderOfTheDownloadPickerIsListed() {
        DriveScreens.phoneOnline(true);
        File empty = new File(Environment.getExternalStorageDirectory(), "Empty" + new Random().nextInt(100000));
        File made = new File(empty, "Films");
        empty.mkdirs();
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.downloadpath).performClick();
            SDCardPathActivity picker = Robolectric.buildActivity(SDCardPathActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            ListView folders = (ListView) picker.findViewById(R.id.listview);
            folders.performItemClick(null, picker.children_paths.indexOf(empty.getAbsolutePath()), 0);
            assertEquals(View.VISIBLE, picker.findViewById(R.id.my_store_no_file).getVisibility());
            picker.findViewById(R.id.title_btn_new).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.newfile_et)).setText("Films");
            dialog.findViewById(R.id.newfile_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // the new folder is listed in place of the no-folder notice
            assertEquals(View.GONE, picker.findViewById(R.id.my_store_no_file).getVisibility());
            assertEquals(View.VISIBLE, picker.findViewById(R.id.linearlayout1).getVisibility());
            assertEquals(1, folders.getCount());
            assertEquals(made.getAbsolutePath(), folders.getItemAtPosition(0));
        } finally {
            made.delete();
            empty.delete();
        }
    }

    @Test
    public void aFolderRemovedWhileTheDownloadPickerListsItOpensEmpty() {
        DriveScreens.phoneOnline(true);
        File gone = new File(Environment.getExternalStorageDirectory(), "Gone" + new Random().nextInt(100000));
        gone.mkdirs();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.downloadpath).performClick();
        SDCardPathActivity picker = Robolectric.buildActivity(SDCardPathActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        int position = picker.children_paths.indexOf(gone.getAbsolutePath());
        // another app removes the folder before the user taps it
        gone.delete();
        ((ListView) picker.findViewById(R.id.listview)).performItemClick(null, position, 0);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.my_store_no_file).getVisibility());
    }

    @Test
    public void aFolderNameOfSpacesIsRefusedInTheDownloadPicker() {
        DriveScreens.phoneOnline(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.downloadpath).performClick();
        SDCardPathActivity picker = Robolectric.buildActivity(SDCardPathActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        int folders = picker.children_paths.size();
        picker.findViewById(R.id.title_btn_new).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View name = dialog.findViewById(R.id.newfile_et);
        // the dialog ends at its name box, not in blank space down the screen
        assertEquals(name.getBottom(), ((View) name.getParent()).getHeight());
        ((EditText) name).setText("   ");
        dialog.findViewById(R.id.newfile_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("文件夹不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(folders, picker.children_paths.size());
    }

    @Test
    public void theDownloadPickerNamesItsTitleAndShowsNoFoldersInAnEmptyOne() {
        DriveScreens.phoneOnline(true);
        File empty = new File(Environment.getExternalStorageDirectory(), "Bare" + new Random().nextInt(100000));
        empty.mkdirs();
        try {
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.downloadpath).performClick();
            SDCardPathActivity picker = Robolectric.buildActivity(SDCardPathActivity.class,
                    shadowOf(settings).getNextStartedActivity()).setup().get();
            // the back button has a picture, and the folder's name is in the title that opens the path list
            assertNotNull(((ImageView) ((ViewGroup) picker.findViewById(R.id.back_left)).getChildAt(0)).getDrawable());
            assertTrue(picker.findViewById(R.id.title_type_label_layout).findViewById(R.id.title_text).isShown());
            ListView folders = (ListView) picker.findViewById(R.id.listview);
            folders.performItemClick(null, picker.children_paths.indexOf(empty.getAbsolutePath()), 0);
            // in a folder without folders the last folder's list is gone and the notice says so
            assertFalse(folders.isShown());
            assertEquals("没有文件", ((TextView) ((ViewGroup) picker.findViewById(R.id.my_store_no_file)).getChildAt(0)).getText().toString());
        } finally {
            empty.delete();
        }
    }

    @Test
    public void downloadFolderShowsWithoutItsFirstSegment() {
        DriveScreens.phoneOnline(true);
        String before = JDBaseActivity.getStringPreference("download_path", null);
        JDBaseActivity.savePreference("download_path", "/mnt/sdcard/indices");
        try {
            // the page names the folder without its first segment
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals("sdcard/indices", ((TextView) settings.findViewById(R.id.downloadpath_text)).getText().toString());
        } finally {
            JDBaseActivity.savePreference("download_path", before);
        }
    }

    @Test
    public void theBackupAlbumOpensAsAnAlbumAfterANewStart() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        cameraPhoto("IMG_8403.jpg", 4096, 8403);
        // a user switches the photo backup on in the settings opened from the drive tab's menu
        DriveScreens.logIn("13900008403", "84038403");
        MainFragmentActivity main = DriveScreens.openMain();
        DriveScreens.jboxTab(main).getView().findViewById(R.id.iv_right_setting_h).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 5, 5);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.photo_checkbox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copyallphoto).performClick();
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.ids(-1L).size() == 1
                && DriveRoutes.names(DriveRoutes.ids(-1L).get(0)).contains("IMG_8403.jpg")));
        DriveScreens.settle();

        // the app started again (no albums in memory): the album, tapped on the drive tab, opens the album screen
        com.weltetia.cloud.jbox.http.HttpTransmissionService.cloudAlbums.clear();
        MainFragmentActivity again = DriveScreens.openMain();
        ListView list = (ListView) DriveScreens.jboxTab(again).getView().findViewById(R.id.my_store_file_list);
        assertEquals(1, DriveScreens.shownNames(list, 1).size());
        DriveScreens.waitFor(() -> !com.weltetia.cloud.jbox.http.HttpTransmissionService.cloudAlbums.isEmpty());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(StartPhotoActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        JDBaseActivity.getAppPreferences().edit().remove("is_photo_sync").commit();
    }

    @Test
    public void photosTakenWhileTheAppWasClosedAndAfterItWasOpenedAgainAreBackedUpOnce() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        cameraPhoto("IMG_8810.jpg", 4096, 8810);
        // a user opens the app and switches the photo backup on
        DriveScreens.logIn("13900008810", "88108810");
        ActivityController<MainFragmentActivity> first = DriveScreens.startMain();
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.photo_checkbox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copyallphoto).performClick();
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.ids(-1L).size() == 1
                && DriveRoutes.names(DriveRoutes.ids(-1L).get(0)).contains("IMG_8810.jpg")));
        final long album = DriveRoutes.ids(-1L).get(0);
        DriveScreens.settle();
        // leaves the app with Back; a photo taken while the app does not run (nothing told of it)
        // is backed up when it is opened again
        first.get().onBackPressed();
        first.pause().stop().destroy();
        cameraPhoto("IMG_8812.jpg", 4096, 8812);
        DriveScreens.startMain();
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(album).contains("IMG_8812.jpg")));
        DriveScreens.settle();

        // a photo taken then is backed up once (its upload held a while, as on a slow network)
        DriveRoutes.holdUploads(true);
        try {
            cameraPhoto("IMG_8811.jpg", 4096, 8811);
            RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            final long end = System.currentTimeMillis() + 2000;
            DriveScreens.waitFor(() -> System.currentTimeMillis() > end);
        } finally {
            DriveRoutes.holdUploads(false);
        }
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.names(album).contains("IMG_8811.jpg")));
        Thread.sleep(1000);
        DriveScreens.settle();
        JDBaseActivity.getAppPreferences().edit().remove("is_photo_sync").commit();
        assertEquals(Arrays.asList("IMG_8810.jpg", "IMG_8811.jpg", "IMG_8812.jpg"), DriveRoutes.names(album));
    }

    @Test
    public void noPhotoIsBackedUpAfterTheBackupWasSwitchedOff() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        cameraPhoto("IMG_8820.jpg", 4096, 8820);
        // a user switches the photo backup on, then off
        DriveScreens.logIn("13900008820", "88208820");
        DriveScreens.startMain();
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.photo_checkbox).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.copyallphoto).performClick();
        assertTrue(DriveScreens.waitFor(() -> DriveRoutes.ids(-1L).size() == 1
                && DriveRoutes.names(DriveRoutes.ids(-1L).get(0)).contains("IMG_8820.jpg")));
        final long album = DriveRoutes.ids(-1L).get(0);
        DriveScreens.settle();
        final CheckBox photo = (CheckBox) Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.photo_checkbox);
        assertTrue(DriveScreens.waitFor(() -> photo.isChecked()));
        photo.performClick();
        assertTrue(DriveScreens.waitFor(() -> !JDBaseActivity.getAppPreferences().getBoolean("is_photo_sync", true)));
        // the answer's handler tells the backup after keeping the switch: this runs once it did
        final CountDownLatch told = new CountDownLatch(1);
        BackgroundHandler.run(told::countDown);
        assertTrue(told.await(20, TimeUnit.SECONDS));
        DriveScreens.runStartedServices();

        // two photos taken after: neither is backed up
        for (int n = 8821; n <= 8822; n++) {
            cameraPhoto("IMG_" + n + ".jpg", 4096, n);
            RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            final long end = System.currentTimeMillis() + 3000;
            DriveScreens.waitFor(() -> System.currentTimeMillis() > end);
        }
        JDBaseActivity.getAppPreferences().edit().remove("is_photo_sync").commit();
        assertEquals(Arrays.asList("IMG_8820.jpg"), DriveRoutes.names(album));
    }

    @Test
    public void settingsWhoseDriveSessionEndedOpenOneLoginPage() throws Exception {
        BackendServer server = BackendServer.start();
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        MainFragmentActivity main = DriveScreens.openMain();
        // the drive's requests of earlier pages (they run one after another) are answered before it ends
        final CountDownLatch earlier = new CountDownLatch(1);
        BackgroundHandler.run(earlier::countDown);
        assertTrue(earlier.await(60, TimeUnit.SECONDS));
        // the drive's session ended: each of the page's two requests is answered "not signed in" (110),
        // the second once the login page the first opened is up
        final AtomicInteger answered = new AtomicInteger();
        final CountDownLatch loginUp = new CountDownLatch(1);
        Handler ended = request -> {
            if (answered.getAndIncrement() > 0) {
                loginUp.await(10, TimeUnit.SECONDS);
            }
            return Reply.error("110", "");
        };
        server.on("/j/service/getSpaceInfoUsingJson", ended);
        server.on("/s2c/getUserSettingStatus.html", ended);
        try {
            DriveScreens.jboxTab(main).getView().findViewById(R.id.iv_right_setting_h).performClick();
            ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 5, 5);
            SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            final Intent[] login = new Intent[1];
            assertTrue(DriveScreens.waitFor(() -> (login[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
            assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
            Robolectric.buildActivity(LoginActivity.class, login[0]).setup();
            loginUp.countDown();
            // the drive's requests run one after another: this runs once the second answer was handled
            final CountDownLatch handled = new CountDownLatch(1);
            BackgroundHandler.run(handled::countDown);
            assertTrue(handled.await(20, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(settings.isFinishing());
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            new DriveRoutes().register(server);
        }
    }
}
