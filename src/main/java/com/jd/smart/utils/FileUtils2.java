package com.jd.smart.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the app's cache and log files as UTF-8 text.
 */
public class FileUtils2 {

    /** Writes content to the file at path, replacing it; false when it could not be written. */
    public static boolean writeFile(String content, String path) {
        if (content == null || path == null) {
            return false;
        }
        try {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The text of the file at path, or null when it cannot be read. */
    public static String readFile(String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the stream to its end as text and closes it; null when it cannot be read. */
    public static String readStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            return new String(readBytes(in), "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies the stream (e.g. a raw resource) into the file at path and closes the stream. */
    public static boolean copyResourceToFile(InputStream in, String path) {
        try {
            byte[] data = readBytes(in);
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
