/*
 * Opens the external reader app for one of three purposes: its home screen, a bought book or a
 * free book. startLeBook records an event, then checks that the reader package is installed at
 * version code 17 or newer. If it is not, a download of the reader starts instead. Otherwise
 * startLeBook dispatches on the mode. The two book paths read a saved cookie, pack the book's
 * fields into JSON and pass it in a deep-link URI to an intent restricted to the reader package.
 * When no cookie is saved, both book paths fall back to the home broadcast.
 */
package com.weltetia.cloud.jbox.ebook;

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

/**
 * @title 调取乐读的封装类
 */
public class EbookUtils {
    /**
     * 下载免费图书
     */
    public static final int MODEL_DOWNLOAD_FREEBOOK = 3;
    /**
     * 下载已购图书
     */
    public static final int MODEL_DOWNLOAD_EBOOK = 2;
    /**
     * 乐读首页
     */
    public static final int MODEL_HOME = 1;
    /**
     * Reader builds below this version code count as absent: version 16 triggers a download, while
     * 17 launches the reader.
     */
    private final static int MIN_EBOOK_VESION_CODE = 17;
    private static final String LE_BOOK_COMPONENT_NAME = "com.weltetia.app.reader";

    /**
     * The ebook argument must match the mode: a JDEBook for MODEL_DOWNLOAD_EBOOK and a Freebook
     * for MODEL_DOWNLOAD_FREEBOOK. MODEL_HOME ignores it, so callers pass null.
     */
    public void startLeBook(JDBaseActivity activity, Object ebook, int model) {
        MobJaAgentProxy.onEvent(activity, "START_BOOK");

        // 检查是否安装乐读，未安装或版本过低时下载乐读
        PackageInfo packageInfo = null;
        try {
            // Throws NameNotFoundException when the package is not installed. packageInfo then
            // stays null, and the next check treats that the same as a version that is too old.
            packageInfo = activity.getPackageManager().getPackageInfo(
                    LE_BOOK_COMPONENT_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (JLog.E)
                e.printStackTrace();
        }
        if (packageInfo == null || packageInfo.versionCode < MIN_EBOOK_VESION_CODE) {
            // 下载乐读
            MobJaAgentProxy.onEvent(activity, "DOWNLOAD_BOOK");
            // The requested mode and book are not passed to the download.
            DownloadApk downloadApk = new DownloadApk(activity, 1);
            downloadApk.start(null);

        } else {
            // 启动需要的页面
            switch (model) {
                case MODEL_HOME:
                    goEbookHome(activity);

                    break;

                case MODEL_DOWNLOAD_EBOOK:
                    gotoDownloadEBook(activity, (JDEBook) ebook);
                    break;

                case MODEL_DOWNLOAD_FREEBOOK:
                    gotoDownloadFreeBook(activity, (Freebook) ebook);
                    break;

                default:
                    JLog.v("EbookUtils", "startLeBook model error");

                    break;
            }
        }
    }

    /**
     * 进入下载免费电子书
     *
     * @param activity
     * @param freebook
     */
    private void gotoDownloadFreeBook(JDBaseActivity activity, Freebook freebook) {
        // An empty cookie, including one that could not be read, leaves nothing to hand over, so
        // the reader opens on its home screen instead.
        String cookie = getCookieFromLocal();
        if (TextUtils.isEmpty(cookie)) {
            goEbookHome(activity);
        } else {
            JSONObject allData = new JSONObject();
            try {
                allData.put("bigPicUrl", freebook.imgUrl);
                allData.put("picUrl", freebook.imgUrl);
                allData.put("author", freebook.author);
                // A free book has no order, so orderId is -1 and isFreeBook marks it. The one
                // cover URL fills both picture fields.
                allData.put("orderId", -1);
                allData.put("isFreeBook", true);
                allData.put("bookId", freebook.bookId);
                allData.put("format", freebook.format);
                allData.put("bookType", 1);
                allData.put("bookName", freebook.name);
                allData.put("type", "24");
                allData.put("channelIDKey", 1);
                allData.put("userName", UserUtils.getUserPin());
                allData.put("cookies", cookie);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The whole JSON text is appended as the value of the params query parameter.
            Uri uri = Uri
                    .parse("openApp.jdebook://communication?params="
                            + allData.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.addCategory("android.intent.category.DEFAULT");
            // setPackage limits resolution to the reader package, so only that app can handle the
            // intent.
            intent.setPackage(LE_BOOK_COMPONENT_NAME);
            activity.startActivity(intent);
        }
    }

    /**
     * 进入乐讀首页
     *
     * @param activity
     */
    private void goEbookHome(JDBaseActivity activity) {
        // Home is reached by a broadcast rather than by starting an activity, with moduleId set to
        // MODEL_HOME (1).
        Intent intent = new Intent("com.jdreader.interfaceBroadcastReceiver");
        Bundle bundle = new Bundle();
        bundle.putInt("moduleId", MODEL_HOME);
        intent.putExtras(bundle);
        activity.sendBroadcast(intent);
    }

    /**
     * 进入下载已购电子书
     *
     * @param activity
     * @param ebook
     */
    private void gotoDownloadEBook(JDBaseActivity activity, JDEBook ebook) {
        String cookie = getCookieFromLocal();
        if (TextUtils.isEmpty(cookie)) {
            goEbookHome(activity);
        } else {
            JSONObject allData = new JSONObject();
            try {
                allData.put("bigPicUrl", ebook.largeSizeImgUrl);
                allData.put("picUrl", ebook.imgUrl);
                allData.put("author", ebook.author);
                // Unlike the free-book path, this one sends the real order id, the large cover as
                // bigPicUrl, and the book's own format meaning and book type.
                allData.put("orderId", ebook.orderId);
                allData.put("bookId", ebook.bookId);
                allData.put("format", ebook.formatMeaning);
                allData.put("bookType", ebook.bookType);
                allData.put("bookName", ebook.name);
                allData.put("type", "24");
                allData.put("channelIDKey", 1);
                allData.put("userName", UserUtils.getUserPin());
                allData.put("cookies", cookie);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Uri uri = Uri
                    .parse("openApp.jdebook://communication?params="
                            + allData.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setPackage(LE_BOOK_COMPONENT_NAME);
            activity.startActivity(intent);
        }
    }

    /**
     * 获取本地cookie
     *
     * @return
     */
    public String getCookieFromLocal() {
        String userCookie = "";
        try {
            // Reads the saved cookie stored under "music_cookie". A missing entry gives "".
            userCookie = JDApplication.getAppPreferences().getString("music_cookie",
                    "");

        } catch (Exception e) {
            e.printStackTrace();
            userCookie = "";
        }
        return userCookie;
    }
}
