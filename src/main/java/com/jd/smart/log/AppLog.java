/*
 * Gates Android Log calls behind static flags and can copy one tag's messages to a file. The
 * per-level flags are final copies of consoleEnabled taken at class load, when it is false, so
 * every level-gated method stays silent for the process even if consoleEnabled is set later.
 * logDevError instead reads devLogEnabled and consoleEnabled on each call. logAndPersist logs at
 * error level and passes only the "LanDeviceCache" tag on to writeLogFile, which writes only while
 * fileLogEnabled is set.
 */
package com.jd.smart.log;

import android.os.Environment;
import android.util.Log;

import com.jd.smart.utils.DateUtils;
import com.jd.smart.utils.FileUtils2;

import java.io.File;
import java.util.Date;

public class AppLog {

    public static boolean consoleEnabled = false;
    public static boolean devLogEnabled = false;
    public static boolean callerInfoEnabled = false;
    public static boolean timestampEnabled = false;
    public static boolean fileLogEnabled = false;
    public static String logDirectory = "";
    /**
     * Built at class load while callerInfoEnabled is still false, so this stays empty. (The logger
     * names no app class, so that every class can log before the application is built.)
     */
    public static final String callerInfo = "";
    /** When the logger was loaded, early in the app's start; it names this run's log files. */
    public static final long startTime = System.currentTimeMillis();

    static {
        // Runs once at class load, after the flags above get their initial values, so logDirectory
        // is set only if fileLogEnabled starts true; setting the flag later leaves it empty.
        if (fileLogEnabled) {
            logDirectory = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.jd.smart/log/";
        }
    }

    public static final boolean verboseLogEnabled = consoleEnabled;
    public static final boolean debugLogEnabled = consoleEnabled;
    public static final boolean infoLogEnabled = consoleEnabled;
    public static final boolean warnLogEnabled = consoleEnabled;
    public static final boolean errorLogEnabled = consoleEnabled;

    public static void logDefault(String msg) {
        logAndPersist("applog", msg);
    }

    public static void logDevError(String tag, String msg) {
        // Reads both flags live, so this is the only method here whose Log call a run-time change
        // to those flags can turn on.
        if (devLogEnabled || consoleEnabled)
            Log.e(tag, "" + msg);
    }

    public static void logWarnWithThrowable(String tag, String msg, Throwable tr) {
        if (warnLogEnabled)
            Log.w(tag, "" + msg, tr);
    }

    public static void logThrowable(Throwable tr) {
        if (errorLogEnabled && tr != null)
            tr.printStackTrace();
    }

    public static void logDebug(String tag, String msg) {
        if (debugLogEnabled)
            Log.d(tag, "" + msg);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable tr) {
        if (errorLogEnabled)
            Log.e(tag, "" + msg, tr);
    }

    public static void logVerbose(String tag, String msg) {
        if (verboseLogEnabled)
            Log.v(tag, "" + msg);
    }


    public static void logInfo(String tag, String msg) {
        if (infoLogEnabled)
            Log.i(tag, "" + msg);
    }

    public static void logWarn(String tag, String msg) {
        if (warnLogEnabled)
            Log.w(tag, "" + msg);
    }

    public static void logAndPersist(String tag, String msg) {
        if (errorLogEnabled) {
            Log.e(tag, "" + msg);
            if ("LanDeviceCache".equals(tag)) {
                writeLogFile(tag, msg);
            }
        }
    }

    public static synchronized void writeLogFile(String tag, String logInfo) {
        try {
            if (fileLogEnabled) {
                // The "time_devlog" tag is not "LanDeviceCache", so this call does not come back
                // into writeLogFile.
                logAndPersist("time_devlog", startTime + "----------Jlog");
                // The name uses startTime, not the current time, so every entry for a tag in one
                // process targets the same file name.
                File fd = new File(logDirectory, tag + "_" + DateUtils.formatDate("yyyy-MM-dd'T'HH:mm:ss.SSS", new Date(startTime)));
                String logFile = fd.getAbsolutePath();
                FileUtils2.writeFile(DateUtils.formatDate("yyyy-MM-dd'T'HH:mm:ss.SSS", new Date(System.currentTimeMillis())) + "\r\n" + logInfo + "\r\n\r\n", logFile);
            }
        } catch (Throwable e) {
            // A failure while writing never reaches the caller; it is printed only when
            // errorLogEnabled is on.
            logThrowable(e);
        }
    }
}
