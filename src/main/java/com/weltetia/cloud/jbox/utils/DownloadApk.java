/*
 * Downloads an APK chosen by a type code into the app data directory, then opens the system
 * installer for it. A caller builds an instance with an activity and a type, may set a version
 * code or a URL, and then calls start. checkExist picks the file name and deletes any old copy.
 * For the Jbox type it goes straight to download; for other types it first asks the user to
 * confirm. download shows a non-cancelable progress dialog and starts a DownloadThread, which
 * reads this instance's type, path, stop flag and listener.
 */
package com.weltetia.cloud.jbox.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;

import java.io.File;

public class DownloadApk {
    public static final String LeBook_APK_NAME = "LeBook.apk";
    public static final String LeBook_APK_URL = "http://gw.music.acme.example/client_mobileUpgrade.action?c.appType=1&c.platformId=2&c.appId=1";
    public static final String JING_DONG_APK_NAME = "Acme.apk";
    public static final String JING_DONG_APK_URL = "http://union.m.acme.example/download/go.action?to=http%3A%2F%2Fapp.acme.example%2Fdownload%2Fandroid%2Facme.apk&client=android&unionId=YOUR_UNION_ID&key=YOUR_DOWNLOAD_KEY";
    public static final String JBOX_APK_NAME = "Jbox.apk";
    public static final String LEMUSIC_APK_NAME = "AcmeMusic.apk";
    public static final String LEMUSIC_APK_URL = "http://gw.music.acme.example/client_mobileUpgrade.action?c.appType=2&c.platformId=2&c.appId=1";

    /**
     * Shown in the progress dialog until the download thread replaces it with the running byte
     * count.
     */
    private static final CharSequence WAIT_DOWNLOAD = "等待下载中，请稍后...";

    /**
     * Type codes select the file name, URL, dialog title and error message; any other value falls
     * back to the defined-client entries.
     */
    public static final int DOWNLOAD_EBOOK = 0x0001;
    public static final int DOWNLOAD_JINGDONG = 0x0002;
    public static final int DOWNLOAD_JBOX = 0x0003;
    public static final int DOWNLOAD_EMUSIC = 0x0004;
    public static final int DOWNLOAD_DEFINED = 0x0005;

    public final static String EBOOK_DOWNLOAD_ERROR = "AcmeLeBook客户端下载失败";
    public final static String EBOOK_DOWNLOAD_TITLE = "正在下载LeBook客户端";

    public final static String JBOX_DOWNLOAD_ERROR = "Acme云盘客户端下载失败";
    public final static String JBOX_DOWNLOAD_TITLE = "正在下载Acme云盘客户端";
    public final static int DOWNLOAD_APK_REQUEST_CODE = 15;
    public final static int UPGRADE_APK_REQUEST_CODE = 25;

    public final static String DEFINED_APK_TITLE = "正在下载客户端";
    public final static String DEFINED_APK_ERROR = "客户端下载失败";

    public final static String LEMUSIC_DOWNLOAD_ERROR = "AcmeAcmeMusic客户端下载失败";
    public final static String LEMUSIC_DOWNLOAD_TITLE = "正在下载AcmeMusic客户端";

    public final static String JING_DONG_DOWNLOAD_ERROR = "Acme商城客户端下载失败";
    public final static String JING_DONG_DOWNLOAD_TITLE = "正在下载Acme商城客户端";

    public final static String DOWNLOADED = "已下载 : ";

    /**
     * Static so that DownloadThread and dismissProgressDialog reach the same dialog; only one
     * download's dialog is tracked at a time.
     */
    static AlertDialog mProgressDialog = null;
    public static String TAG = "DownloadApk";
    Activity mActivity;
    int type;
    String mAPKPath;
    private String mAPKname = null;
    /**
     * isStop is set by the thread's dismiss listener; success is set by the thread once the stream
     * has been read to its end without a stop.
     */
    boolean isStop = false;
    boolean success = false;

    /**
     * Used only in the Jbox file name; for example, versionCode 12 gives "Jbox12.apk".
     */
    private int versionCode;

    private long size = -1;

    public static String DEFINED_APK_URL = "http://union.m.acme.example/download/go.action?to=http%3A%2F%2Fapp.acme.example%2Fdownload%2Fandroid%2Facme.apk&client=android&unionId=YOUR_UNION_ID&key=YOUR_DOWNLOAD_KEY";
    /**
     * Computed once when the class loads, so every defined-type download without an explicit name
     * reuses this same file name within a process.
     */
    public static String DEFINED_APK_NAME = "Acme_" + System.currentTimeMillis() + ".apk";

    public DownloadApk(Activity act, int type) {
        mActivity = act;
        this.type = type;
    }

    public static String jboxApkUrl ="http://union.m.acme.example/download/go.action?to=http%3A%2F%2Fapp.acme.example%2Fdownload%2Fjbox%2Fjbox.apk&client=android&unionId=YOUR_UNION_ID&key=YOUR_JBOX_DOWNLOAD_KEY";

    /**
     * Only the defined and Jbox types can be redirected, and other codes are ignored; the URL
     * fields are static, so the change applies to every later instance.
     */
    public void setDownloadUrl(int type, String url){
        switch (type) {
            case DownloadApk.DOWNLOAD_DEFINED:
                DEFINED_APK_URL = url;
                break;
            case DownloadApk.DOWNLOAD_JBOX:
                jboxApkUrl = url;
                break;
        }
    }

    public DownloadApk(Activity act, int type, String apkName) {
        mActivity = act;
        this.type = type;
        mAPKname = apkName;
    }

    /**
     * The name is derived from the type: DOWNLOAD_JBOX with versionCode 3 gives "Jbox3.apk", and
     * DOWNLOAD_DEFINED uses mAPKname when one was given. The name is appended to the app data path
     * after a "/".
     */
    private void checkExist() {
        String apkName = type == DOWNLOAD_EBOOK ? LeBook_APK_NAME : type == DOWNLOAD_EMUSIC ? LEMUSIC_APK_NAME : type == DOWNLOAD_JINGDONG ? JING_DONG_APK_NAME : (type == DOWNLOAD_JBOX) ? new StringBuffer(JBOX_APK_NAME.replace(".apk", "")).append("" + versionCode).append(".apk").toString() : type == DOWNLOAD_DEFINED ? (mAPKname != null ? mAPKname : DEFINED_APK_NAME) : DEFINED_APK_NAME;
        mAPKPath = FileUtils.getAppDataPath() + "/" + apkName;
        File f = new File(mAPKPath);
        // an old file is always removed so the package is downloaded again
        if (f.exists()) {
            f.delete();
        }
        // Jbox downloads begin at once; other types download only after the prompt's confirm
        // button is pressed.
        if (type == DOWNLOAD_JBOX) {
            download();
            return;
        }
        // The ebook type has its own prompt text; every other type shares one.
        final String hint = type == DOWNLOAD_EBOOK ? mActivity.getString(R.string.start_download_ebook_apk) : mActivity.getString(R.string.start_download_apk);
        final PromptDialog dialog = new PromptDialog(mActivity, R.style.jdPromptDialog);
        dialog.title = hint;
        dialog.show();
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                download();
            }
        });
    }

    /**
     * Any exception from dismiss is swallowed and the field is cleared regardless, so repeated
     * calls do nothing.
     */
    public static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
            }
            mProgressDialog = null;
        }
    }

    /**
     * Returns 0 for null or non-numeric input; for example, "abc" gives 0 and "42" gives 42.
     */
    public static int stringToInt(String integerString) {
        int result = 0;
        try {
            result = Integer.valueOf(integerString);
        } catch (NumberFormatException exception) {
        }
        return result;
    }

    /**
     * Any previous dialog is cleared first. Without an SD card, a toast is posted and no dialog or
     * thread is created. The dialog must exist before DownloadThread starts, because the thread
     * immediately installs a dismiss listener on the static field.
     */
    final void download() {
        dismissProgressDialog();
        if (!FileUtils.hasSDCard()) {
            JDBaseActivity.postToUiHandler(new Runnable() {
                @Override
                public void run() {
                    JDBaseActivity.showToast(mActivity.getString(R.string.no_sdcard));
                }
            });
            return;
        }
        String downloadTitle = type == DOWNLOAD_EBOOK ? EBOOK_DOWNLOAD_TITLE : type == DOWNLOAD_JINGDONG ? JING_DONG_DOWNLOAD_TITLE : type == DOWNLOAD_EMUSIC ? LEMUSIC_DOWNLOAD_TITLE : type == DOWNLOAD_JBOX ? JBOX_DOWNLOAD_TITLE : type == DOWNLOAD_DEFINED ? DEFINED_APK_TITLE : DEFINED_APK_TITLE;
        mProgressDialog = new AlertDialog.Builder(mActivity)
                .setTitle(downloadTitle)
                .create();
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(WAIT_DOWNLOAD);
        // Cancel dismisses the dialog, which fires the thread's dismiss listener and sets isStop,
        // then deletes whatever part of the file was written.
        mProgressDialog.setButton(mActivity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissProgressDialog();
                File f = new File(mAPKPath);
                if (f != null && f.exists()) {
                    f.delete();
                }
            }
        });
        mProgressDialog.show();
        new DownloadThread(this).start();
    }

    /**
     * 完成动作
     */
    public interface DownloadApkStateListener {
        /**
         * 完成之后要执行的动作
         */
        public void onFinish();
    }

    DownloadApkStateListener listener;

    /**
     * The listener is stored after checkExist and is later invoked from the dialog's dismiss
     * listener in DownloadThread. With no activity, nothing is downloaded and onFinish runs
     * immediately.
     */
    public void start(DownloadApkStateListener downloadApkStateListener) {
        if (mActivity != null) {
            checkExist();
            listener = downloadApkStateListener;
        } else {
            if (downloadApkStateListener != null)
                downloadApkStateListener.onFinish();
        }
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Must be called before start for the number to appear in the Jbox file name.
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
