package com.weltetia.cloud.jbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.utils.FileUtils;
import com.weltetia.cloud.jbox.utils.NetUtils;
import com.weltetia.cloud.jbox.utils.SizeUtils;
import com.weltetia.cloud.jbox.utils.UserUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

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
    public void photoBackupSwitchIsKeptOnTheDrive() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.photo_checkbox).performClick();
        // the first time a guide asks which photos to back up; the phone's album is made on the drive
        ShadowDialog.getLatestDialog().findViewById(R.id.copyallphoto).performClick();
        assertTrue(DriveScreens.waitFor(() -> JDBaseActivity.getAppPreferences().getBoolean("is_photo_sync", false)));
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
    }

    @Test
    public void chosenDownloadFolderIsWhereDownloadsGo() {
        DriveScreens.phoneOnline(true);
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.downloadpath).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        SDCardPathActivity picker = Robolectric.buildActivity(SDCardPathActivity.class, opened).setup().get();
        ListView folders = (ListView) picker.findViewById(R.id.listview);
        folders.performItemClick(null, picker.children_paths.indexOf(movies.getAbsolutePath()), 0);
        picker.findViewById(R.id.choose).performClick();
        assertEquals(movies.getAbsolutePath(), FileUtils.getSaveFileDir().getAbsolutePath());
    }
}
