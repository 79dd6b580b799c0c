package com.weltetia.cloud.jbox.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.jd.smart.JDApplication;
import com.weltetia.cloud.jbox.http.HttpTransmissionService;
import com.weltetia.cloud.jbox.http.taskmanager.TransTaskManager;
import com.jd.smart.JDBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Local folders of the drive: the storage roots the user browses to upload from, the download
 * folder (the "download_path" setting, by default JBox on the first root), the image cache and
 * the app's data folder.
 */
public class FileUtils {

    private static final String DOWNLOAD_DIR = "JBox";
    private static Uri lastCameraUri;

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The external storage, or the app's files folder when there is none. */
    public static File getSDCardFile() {
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory();
        }
        return JDApplication.getInstance().getFilesDir();
    }

    /** The storage roots that can be read and written. */
    public static List<File> getReadAndWriteRootDirs() {
        List<File> roots = new ArrayList<File>();
        File root = getSDCardFile();
        if (root != null && root.canRead() && root.canWrite()) {
            roots.add(root);
        }
        return roots;
    }

    /** Free bytes on the download storage. */
    public static long getAvailaleSize() {
        try {
            StatFs stat = new StatFs(getSDCardFile().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return getSDCardFile().getUsableSpace();
        }
    }

    public static String getDefaultFilePath() {
        return new File(getSDCardFile(), DOWNLOAD_DIR).getAbsolutePath();
    }

    /** The download folder, as set in the drive settings. */
    public static File getSaveFileDir() {
        String path = JDBaseActivity.getStringPreference("download_path", getDefaultFilePath());
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Where a downloaded file goes: its folder path in the drive below the download folder. */
    public static File getSaveFile(String fileName, String parentPath) {
        String safeParent = parentPath == null ? "" : safeRelativePath(parentPath);
        File dir = safeParent.length() == 0 ? getSaveFileDir()
                : new File(getSaveFileDir(), safeParent);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, fileName == null ? null : safeRelativePath(fileName));
    }

    /** The path with its empty, "." and ".." segments left out. */
    private static String safeRelativePath(String path) {
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.length() == 0 || part.equals(".") || part.equals("..")) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    public static String getAppDataPath() {
        return JDApplication.getInstance().getFilesDir().getAbsolutePath();
    }

    /** Where the image cached under the key is kept. */
    public static String getImageCachePath(String key) {
        File dir = new File(JDApplication.getInstance().getCacheDir(), "jbox_images");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return new File(dir, String.valueOf(String.valueOf(key).hashCode())).getAbsolutePath();
    }

    public static String getImageCacheFilePath(String url) {
        return getImageCachePath(url);
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Removes the signed-in user's local drive data (app files, cached images, transfer lists) at
     * logout, and has the transmission service stop the transfers under way.
     */
    public static void clearRootLocalFiles() {
        TransTaskManager.clearAlldata();
        JDApplication.getInstance().startService(new Intent(JDApplication.getInstance(), HttpTransmissionService.class)
                .setAction(HttpTransmissionService.LOGOUT_SUCCESSFULLY_TASK));
        deleteTree(new File(getAppDataPath()), false);
        deleteTree(new File(JDApplication.getInstance().getCacheDir(), "jbox_images"), true);
        JDBaseActivity.savePreference("search_history", "");
    }

    private static void deleteTree(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child, true);
            }
        }
        if (self) {
            file.delete();
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    /** Writes the stream to the path; false when it could not be written. */
    public static boolean saveFileStream(String path, InputStream in) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String getFileName(String path) {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The name without its extension. */
    public static String getJustFileName(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The extension without the dot, "" when none. */
    public static String getExpandedName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The picture the camera was last asked to write. */
    public static Uri getLastCameraUri() {
        if (lastCameraUri == null) {
            lastCameraUri = Uri.fromFile(new File(getSDCardFile(), "DCIM/jbox_camera.jpg"));
        }
        return lastCameraUri;
    }

    /** A new file for the camera to write its picture to; getLastCameraUri gives it back. */
    public static Uri createCameraUri() {
        lastCameraUri = Uri.fromFile(new File(getSDCardFile(), "DCIM/IMG_" + System.currentTimeMillis() + ".jpg"));
        return lastCameraUri;
    }
}
