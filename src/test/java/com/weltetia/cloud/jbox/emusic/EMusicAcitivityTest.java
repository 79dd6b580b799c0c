package com.weltetia.cloud.jbox.emusic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.fragment.TabJBoxFragment;
import com.jd.smart.stub.BackendServer;
import com.jd.smart.stub.DriveRoutes;
import com.weltetia.cloud.jbox.DriveScreens;
import com.weltetia.cloud.jbox.domain.JDFile;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Bought music: with music sync on, the drive root shows "my music"; a bought song is handed to
 * the music app.
 */
@RunWith(RobolectricTestRunner.class)
public class EMusicAcitivityTest {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start();
    }

    /** The app keeps its preferences in a static across tests: music sync and sign-in go again. */
    @After
    public void signOutAndStopMusicSync() {
        JDBaseActivity.getAppPreferences().edit().remove("_music").remove("music_cookie").commit();
    }

    @Test
    public void aBoughtSongIsHandedToTheMusicApp() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.put(-1L, "notes.txt", new byte[] {1});
        DriveRoutes.putSong(55L, "晴天", "周杰伦");
        DriveScreens.phoneOnline(true);
        JDBaseActivity.savePreference("_music", true);
        PackageInfo player = new PackageInfo();
        player.packageName = "com.weltetia.app.music";
        player.versionCode = 12;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(player);

        TabJBoxFragment tab = DriveScreens.jboxTab(DriveScreens.openMain());
        ListView files = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
        DriveScreens.shownNames(files, 2);
        JDFile first = (JDFile) files.getAdapter().getItem(0);
        assertEquals(JDFile.CLOUD_EMUSIC_ID, first.getFileId());
        files.performItemClick(null, 0, 0);
        Intent opened = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(EMusicAcitivity.class.getName(), opened.getComponent().getClassName());

        EMusicAcitivity shelf = Robolectric.buildActivity(EMusicAcitivity.class, opened).setup().get();
        final ListView songs = (ListView) shelf.findViewById(R.id.list);
        assertTrue(DriveScreens.waitFor(() -> songs.getAdapter() != null && songs.getChildCount() > 0));
        // the list's row shows the song's name and cover
        android.view.View row = songs.getChildAt(0);
        assertEquals("晴天", ((android.widget.TextView) row.findViewById(R.id.tvMusicName)).getText().toString());
        final ImageView cover = (ImageView) row.findViewById(R.id.ivCover);
        assertTrue(DriveScreens.waitFor(() -> cover.getDrawable() instanceof BitmapDrawable));
        // The user's sign-in cookie, which the music app gets along with the song.
        com.weltetia.cloud.jbox.http.CommonHttpUtils.saveCookieToLocal("music_cookie", "pin=tester");
        songs.performItemClick(null, 0, 0);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent play = sent.get(sent.size() - 1);
        assertEquals("com.weltetia.app.music", play.getPackage());
        assertTrue(play.getDataString(), play.getDataString().contains("\"musicId\":55"));
    }

    @Test
    public void aSongTappedWithoutTheMusicAppDownloadsTheAppForInstall() throws Exception {
        DriveRoutes.clear();
        DriveRoutes.putSong(56L, "稻香", "周杰伦");
        final byte[] apk = "music app".getBytes("UTF-8");
        BackendServer.start().on("/client_mobileUpgrade.action", request -> com.jd.smart.stub.Reply.bytes("application/octet-stream", apk));
        DriveScreens.phoneOnline(true);
        JDBaseActivity.savePreference("_music", true);
        TabJBoxFragment tab = DriveScreens.jboxTab(DriveScreens.openMain());
        ListView files = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
        DriveScreens.shownNames(files, 1);
        files.performItemClick(null, 0, 0);
        EMusicAcitivity shelf = Robolectric.buildActivity(EMusicAcitivity.class, shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
        final ListView songs = (ListView) shelf.findViewById(R.id.list);
        assertTrue(DriveScreens.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() > 0));
        // the music app is not on the phone: the offer to download it, confirmed, ends in its install
        songs.performItemClick(null, 0, 0);
        ((com.jd.smart.activity.PromptDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getConfirmView().performClick();
        final Intent[] install = new Intent[1];
        assertTrue(DriveScreens.waitFor(() -> (install[0] = shadowOf(shelf).getNextStartedActivity()) != null));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(apk, java.nio.file.Files.readAllBytes(new java.io.File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void aRefreshThatBringsSongsHidesTheNoMusicText() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        JDBaseActivity.savePreference("_music", true);
        TabJBoxFragment tab = DriveScreens.jboxTab(DriveScreens.openMain());
        ListView files = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
        DriveScreens.shownNames(files, 1);
        files.performItemClick(null, 0, 0);
        Intent opened = shadowOf(tab.getActivity()).getNextStartedActivity();
        EMusicAcitivity shelf = Robolectric.buildActivity(EMusicAcitivity.class, opened).setup().get();
        final android.view.View noMusic = shelf.findViewById(R.id.tv_empty);
        assertTrue(DriveScreens.waitFor(() -> noMusic.getVisibility() == android.view.View.VISIBLE));

        // a song bought meanwhile; the title's refresh button loads the list again
        DriveRoutes.putSong(6200L, "leads2a song", "leads2a singer");
        shelf.findViewById(R.id.title_btn).performClick();
        final ListView songs = (ListView) shelf.findViewById(R.id.list);
        assertTrue(DriveScreens.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getCount() > 0));
        assertEquals(android.view.View.GONE, noMusic.getVisibility());
    }

    @Test
    public void aSongListThatFailsToLoadSaysSo() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        JDBaseActivity.savePreference("_music", true);
        BackendServer server = BackendServer.start();
        server.on("/j/service/getMusic", request -> com.jd.smart.stub.Reply.text(500, ""));
        try {
            TabJBoxFragment tab = DriveScreens.jboxTab(DriveScreens.openMain());
            ListView files = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
            DriveScreens.shownNames(files, 1);
            files.performItemClick(null, 0, 0);
            EMusicAcitivity shelf = Robolectric.buildActivity(EMusicAcitivity.class, shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
            final android.view.ViewGroup failed = (android.view.ViewGroup) shelf.findViewById(R.id.music_empty);
            assertTrue(DriveScreens.waitFor(() -> failed.isShown()));
            assertEquals("加载失败,请检查网络", ((android.widget.TextView) failed.getChildAt(0)).getText().toString());
        } finally {
            new DriveRoutes().register(server);
        }
    }

    @Test
    public void anOrderWithNoTimeOrNoSongsLeavesTheOtherSongsListed() throws Exception {
        DriveRoutes.clear();
        DriveScreens.phoneOnline(true);
        JDBaseActivity.savePreference("_music", true);
        BackendServer server = BackendServer.start();
        // one order came without its time, another without its songs
        server.on("/j/service/getMusic", request -> {
            org.json.JSONObject song = new org.json.JSONObject().put("itemId", 57L).put("itemName", "七里香")
                    .put("zhName", "周杰伦").put("type", 1).put("jdPrice", "2.00");
            org.json.JSONArray orders = new org.json.JSONArray()
                    .put(new org.json.JSONObject().put("orderId", 8057L).put("simpleOrderDetailLst", new org.json.JSONArray().put(song)))
                    .put(new org.json.JSONObject().put("orderId", 8058L).put("created", "2026-01-02T10:00:00"));
            return com.jd.smart.stub.Reply.ok(new org.json.JSONObject().put("count", 2).put("data", orders));
        });
        try {
            TabJBoxFragment tab = DriveScreens.jboxTab(DriveScreens.openMain());
            ListView files = (ListView) tab.getView().findViewById(R.id.my_store_file_list);
            DriveScreens.shownNames(files, 1);
            files.performItemClick(null, 0, 0);
            EMusicAcitivity shelf = Robolectric.buildActivity(EMusicAcitivity.class, shadowOf(tab.getActivity()).getNextStartedActivity()).setup().get();
            final ListView songs = (ListView) shelf.findViewById(R.id.list);
            assertTrue(DriveScreens.waitFor(() -> songs.getAdapter() != null && songs.getChildCount() > 0));
            assertEquals(1, songs.getAdapter().getCount());
            assertEquals("七里香", ((android.widget.TextView) songs.getChildAt(0).findViewById(R.id.tvMusicName)).getText().toString());
        } finally {
            new DriveRoutes().register(server);
        }
    }
}
