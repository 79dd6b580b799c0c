package com.jd.smart.activity;

import android.os.Environment;

import com.jd.smart.JDApplication;

import java.io.File;

/**
 * 应用保存文件（截图、录像）的根目录：外部存储可用时在应用的外部文件目录，否则在内部文件目录。
 */
public class AppDirectories {
    public static String getBaseDir() {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = JDApplication.getInstance().getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = JDApplication.getInstance().getFilesDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
