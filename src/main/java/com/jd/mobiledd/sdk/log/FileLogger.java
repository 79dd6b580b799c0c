package com.jd.mobiledd.sdk.log;

import com.jd.mobiledd.sdk.JdImSdkWrapper;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends the packets sent and the tracker answers to files in the app's files folder, while
 * enabled (for diagnosis).
 */
public class FileLogger {

    public static boolean enabled = false;

    public static String packetLogPath() {
        return new File(JdImSdkWrapper.getContext().getFilesDir(), "jdim_packet.log").getAbsolutePath();
    }

    public static String trackerLogPath() {
        return new File(JdImSdkWrapper.getContext().getFilesDir(), "jdim_tracker.log").getAbsolutePath();
    }

    public static synchronized void write(String path, String text) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(path, true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + text + "\n");
        } catch (Exception ignored) {
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
