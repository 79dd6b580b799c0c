/*
 * Worker thread that streams the APK for its owner's type from the matching URL into
 * owner.mAPKPath, showing the running byte count in the shared progress dialog. Dismissing that
 * dialog sets the owner's stop flag, which ends the copy loop, and one second later runs the
 * owner's listener. When the stream ends or fails, it posts to the UI thread. On success it
 * dismisses the dialog and launches the package installer; otherwise it dismisses the dialog and
 * shows an error toast for the type.
 */
package com.weltetia.cloud.jbox.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.log.JdLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadThread extends Thread {
    /**
     * Shared with the UI thread, which reads and writes its stop flag, dialog and listener.
     */
    final DownloadApk owner;

    DownloadThread(DownloadApk apk) {
        owner = apk;
    }

    @Override
    public void run() {
        // Mirrors the file-name choice in checkExist; unknown types use DEFINED_APK_URL.
        final String urlString = owner.type == DownloadApk.DOWNLOAD_EBOOK ? DownloadApk.LeBook_APK_URL : owner.type == DownloadApk.DOWNLOAD_EMUSIC ? DownloadApk.LEMUSIC_APK_URL : owner.type == DownloadApk.DOWNLOAD_JINGDONG ? DownloadApk.JING_DONG_APK_URL : owner.type == DownloadApk.DOWNLOAD_JBOX ? DownloadApk.jboxApkUrl : owner.type == DownloadApk.DOWNLOAD_DEFINED ? DownloadApk.DEFINED_APK_URL : DownloadApk.DEFINED_APK_URL;
        // Every path dismisses this dialog, whether by cancel, success or failure, so this
        // listener is how the owner's onFinish is always reached.
        DownloadApk.mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface d) {
                owner.isStop = true;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(owner.listener != null){
                            owner.listener.onFinish();
                        }
                        // The static field is cleared only if it still holds this dialog, so a
                        // newer dialog created during the delay is kept.
                        if (DownloadApk.mProgressDialog == d) {
                            DownloadApk.mProgressDialog = null;
                        }
                    }
                }, 1000);
            }
        });
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            conn = NetUtils.openConncetion(new URL(urlString));
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            if (bis != null) {
                // FileOutputStream truncates any existing content, so the file always starts
                // empty.
                File f = new File(owner.mAPKPath);
                f.createNewFile();
                fos = new FileOutputStream(f);
                long total = 0;
                int len = 0;
                // Data is read in 4 KiB chunks. After each chunk, the cumulative total is posted
                // to the dialog; after three full chunks, for example, it shows 12288 bytes
                // formatted by SizeUtils.
                byte[] buffer = new byte[4 * 1024];
                while ((len = bis.read(buffer)) != -1) {
                    // The stop flag is checked after every read, so a cancel ends the copy within
                    // one chunk. The early return skips the result posts below and leaves
                    // reporting to the dismiss listener.
                    if (owner.isStop) {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                        return;
                    }
                    fos.write(buffer, 0, len);
                    total += len;
                    final long progressL = total;
                    owner.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (DownloadApk.mProgressDialog != null) {
                                DownloadApk.mProgressDialog.setMessage(DownloadApk.DOWNLOADED + SizeUtils.changByteSizeToString(progressL));
                            }
                        }
                    });
                }
                // Reached only when the loop hits end-of-stream; an exception jumps past this line
                // and leaves success false.
                if (!owner.isStop) {
                    owner.success = true;
                    owner.success = true;
                }
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            }
        } catch (Exception e) {
            if (JdLog.errorLogEnabled) {
                JdLog.logDebug(DownloadApk.TAG, "Exception url ->" + urlString);
                e.printStackTrace();
            }
        } finally {
            // Runs on every path, including the early return, so the stream and connection are
            // released even after a stop or a failure.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }

        }
        if (owner.success) {
            JDBaseActivity.postToUiHandler(new Runnable() {
                @Override
                public void run() {
                    DownloadApk.dismissProgressDialog();
                    // The installer is opened on the downloaded file using the APK MIME type.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(
                            Uri.fromFile(new File(owner.mAPKPath)),
                            "application/vnd.android.package-archive");
                    owner.mActivity.startActivity(i);
                }
            });
        } else {
            JDBaseActivity.postToUiHandler(new Runnable() {
                @Override
                public void run() {
                    DownloadApk.dismissProgressDialog();
                    // The message matches the type; unknown types get the defined-client error.
                    String msg = owner.type == DownloadApk.DOWNLOAD_EBOOK ? DownloadApk.EBOOK_DOWNLOAD_ERROR : owner.type == DownloadApk.DOWNLOAD_EMUSIC ? DownloadApk.LEMUSIC_DOWNLOAD_ERROR : owner.type == DownloadApk.DOWNLOAD_JINGDONG ? DownloadApk.JING_DONG_DOWNLOAD_ERROR : owner.type == DownloadApk.DOWNLOAD_JBOX ? DownloadApk.JBOX_DOWNLOAD_ERROR : DownloadApk.DEFINED_APK_ERROR;
                    Toast.makeText(owner.mActivity, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
