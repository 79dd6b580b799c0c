package com.jd.smart.utils;

import android.content.Context;

import com.jd.smart.log.JdLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把可序列化的对象（设备列表、卡片、抽屉数据等）按键存到应用的缓存目录，下次启动先读出显示。
 */
public class JsonParser {

    private static File cacheFile(Context context, String key) {
        File dir = new File(context.getCacheDir(), "objects");
        dir.mkdirs();
        return new File(dir, key);
    }

    public static boolean saveObject(Context context, Object data, String key) {
        if (context == null || key == null) {
            return false;
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile(context, key)));
            try {
                out.writeObject(data);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            JdLog.logThrowable(e);
            return false;
        }
    }

    /** 键下保存的对象，没有或读不出时为null */
    public static Object loadObject(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }
        File file = cacheFile(context, key);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
            return null;
        }
    }
}
