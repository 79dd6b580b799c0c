/*
 * Hands control to an external music app. startLeMusic checks that the package in
 * LE_MUSIC_COMPONENT_NAME is installed and recent enough, then opens its launcher, broadcasts a
 * request for its home screen, or broadcasts an order's song details. If the app is missing, it
 * starts a DownloadApk instead. The song broadcast needs a cookie stored in preferences under
 * "music_cookie"; without one it falls back to the home broadcast.
 */
package com.weltetia.cloud.jbox.emusic;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.log.JLog;
import com.weltetia.cloud.jbox.utils.DownloadApk;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.weltetia.cloud.jbox.utils.UserUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EMusicUtils {

    /**
     * Values for startLeMusic's model argument; any other value does nothing once the installed
     * app passes the version check.
     */
    public static final int MODEL_HOME = 1;
    public static final int MODEL_DOWNLOAD_MUSIC = 2;

    /**
     * Installed builds with a lower versionCode are only launched and never sent broadcasts.
     */
    private static final int MIN_MUSIC_VESION_CODE = 9;

    private static final String LE_MUSIC_COMPONENT_NAME = "com.weltetia.app.music";

    private static void goEMusicHome(JDBaseActivity activity) {
        // Type 30 in the extras distinguishes this broadcast from the type 31 message built in
        // gotoDownloadEMusic.
        Intent intent = new Intent("com.jdmusic.interfaceBroadcastReceiver");
        Bundle bundle = new Bundle();
        bundle.putInt("type", 30);
        intent.putExtras(bundle);
        activity.sendBroadcast(intent);
    }

    private void gotoDownloadEMusic(JDBaseActivity activity, EMusicEntity musicEntity) {
        // An empty or unreadable cookie sends the user to the home screen instead.
        String cookies = getCookieFromLocal();
        if (TextUtils.isEmpty(cookies)) {
            goEMusicHome(activity);
            return;
        }

        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("orderId", musicEntity.orderId);
            jsObject.put("orderTime", musicEntity.orderTime);

            jsObject.put("musicId", musicEntity.musicId);
            jsObject.put("musicName", musicEntity.musicName);
            jsObject.put("singerName", musicEntity.singerName);
            jsObject.put("picUrl", musicEntity.imgUrl);
            jsObject.put("price", musicEntity.price);
            jsObject.put("itemType", musicEntity.type);

            jsObject.put("type", 31);
            jsObject.put("userName", UserUtils.getUserPin());
            jsObject.put("cookies", cookies);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON text goes unescaped into the params query value; setPackage limits delivery to
        // the music app's package.
        Uri uri = Uri.parse("openApp.jdmusic://communication?params=" + jsObject.toString());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addCategory(Intent.CATEGORY_BROWSABLE);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.setPackage(LE_MUSIC_COMPONENT_NAME);
        activity.sendBroadcast(it);
    }

    public String getCookieFromLocal() {
        String cookie = "";
        try {
            // Any failure while reading preferences is swallowed and the empty default is
            // returned, which the caller treats as no cookie.
            cookie = JDApplication.getAppPreferences().getString("music_cookie", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cookie;
    }

    public void startLeMusic(JDBaseActivity activity, EMusicEntity musicEntity, int model) {

        MobJaAgentProxy.onEvent(activity, "START_MUSIC");
        PackageInfo packageInfo = null;
        try {
            // NameNotFoundException leaves packageInfo null, which selects the download branch
            // below.
            packageInfo = activity.getPackageManager().getPackageInfo(LE_MUSIC_COMPONENT_NAME,
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            if (JLog.E)
                e.printStackTrace();
        }
        if (packageInfo != null) {
            // Example: versionCode 8 is below 9, so the app is only launched and model is ignored;
            // versionCode 9 or above dispatches on model.
            boolean isMatchVersion = packageInfo.versionCode < MIN_MUSIC_VESION_CODE ? false
                    : true;
            if (!isMatchVersion) {
                String packageName = LE_MUSIC_COMPONENT_NAME;
                Intent LaunchIntent = activity.getBaseContext()
                        .getPackageManager().getLaunchIntentForPackage(packageName);
                LaunchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(LaunchIntent);
            } else {
                switch (model) {
                    case MODEL_HOME:
                        goEMusicHome(activity);
                        break;
                    case MODEL_DOWNLOAD_MUSIC:
                        gotoDownloadEMusic(activity, musicEntity);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // The app is not installed, so a second analytics event is recorded and the download
            // starts; musicEntity and model are not used.
            MobJaAgentProxy.onEvent(activity, "DOWNLOAD_MUSIC");
            DownloadApk downloadApk = new DownloadApk(activity, 4);
            downloadApk.start(null);
        }
    }

}
