package com.zalnolio.smartsdk.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The phone's processor as the device report names it: hardware name from /proc/cpuinfo, core
 * count, and the lowest and highest frequency (kHz) of the first core from cpufreq; "" or 0 where
 * the system does not tell.
 */
public class CpuInfo {

    public static String getHardware() {
        String line = firstLine("/proc/cpuinfo", "Hardware");
        if (line == null) {
            line = firstLine("/proc/cpuinfo", "model name");
        }
        return line == null ? "" : line.substring(line.indexOf(':') + 1).trim();
    }

    public static int getCpuCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static long getMinCpuFreq() {
        return readNumber("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
    }

    public static long getMaxCpuFreq() {
        return readNumber("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    private static long readNumber(String path) {
        String line = firstLine(path, "");
        try {
            return line == null ? 0 : Long.parseLong(line.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String firstLine(String path, String prefix) {
        if (!new File(path).canRead()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (IOException e) {
            SdkLog.error("read " + path + ": " + e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
