package com.jd.smart.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.jd.smart.log.JdLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new app version ("url") to the app's download folder as "fileName".apk and then
 * opens the installer for it. While a download runs, isRunning is true and update checks skip.
 */
public class UpdateApkService extends Service {
	public static volatile boolean isRunning = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent == null ? null : intent.getStringExtra("url");
		final String fileName = intent == null ? null : intent.getStringExtra("fileName");
		if (isRunning || TextUtils.isEmpty(url)) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		isRunning = true;
		final int id = startId;
		new Thread(new Runnable() {
			public void run() {
				try {
					File apk = download(url, TextUtils.isEmpty(fileName) ? "update" : fileName);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(install);
				} catch (Exception e) {
					JdLog.logThrowable(e);
				} finally {
					isRunning = false;
					stopSelf(id);
				}
			}
		}, "update-apk").start();
		return START_NOT_STICKY;
	}

	File download(String url, String fileName) throws Exception {
		File dir = getExternalFilesDir("download");
		if (dir == null)
			dir = new File(getFilesDir(), "download");
		dir.mkdirs();
		File apk = new File(dir, fileName + ".apk");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(apk);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0)
						out.write(buffer, 0, n);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return apk;
	}
}
