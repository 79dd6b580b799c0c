package com.jd.mobiledd.sdk.utils;

import android.net.Uri;
import android.os.Environment;

import com.jd.mobiledd.sdk.JdImSdkWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the chat SDK, under the app's cache: temp files, recorded voice, camera pictures.
 */
public class FileUtils2 {

    private static final String TAG = FileUtils2.class.getSimpleName();

    private static Uri cameraImageUri;

    private static File root() {
        File dir = new File(JdImSdkWrapper.getContext().getCacheDir(), "jdim");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File dir(String name) {
        File dir = new File(root(), name);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getTempDir() {
        return dir("temp");
    }

    public static File getAudioCacheDir() {
        return dir("audio");
    }

    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String newRecordFilePath() {
        return new File(getAudioCacheDir(), "record_" + System.currentTimeMillis() + ".spx").getAbsolutePath();
    }

    /** A new file for the camera to write its picture to; getCameraImageUri gives it back. */
    public static Uri createCameraImageUri() {
        cameraImageUri = Uri.fromFile(new File(dir("camera"), "IMG_" + System.currentTimeMillis() + ".jpg"));
        return cameraImageUri;
    }

    public static Uri getCameraImageUri() {
        return cameraImageUri;
    }

    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static byte[] readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (Exception e) {
            Logger2.error(TAG, "readFile() >>> " + e);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean saveFile(String path, byte[] data) {
        if (path == null || data == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "saveFile() >>> " + e);
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /** Deletes the files directly in the SDK's cache. */
    public static void clearCacheFiles() {
        File[] files = root().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }

    /** Deletes the folders in the SDK's cache. */
    public static void clearCacheDirs() {
        File[] files = root().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFile(f);
                }
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }
}
