package com.jd.smart.utils;

import android.text.TextUtils;

import com.jd.smart.JDApplication;
import com.jd.smart.log.JdLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * 设备详情页的数据缓存（设备信息和各数据流的最新值），按键存在应用缓存目录下，下次打开页面时先显示缓存。
 */
public class StreamCacheUtils {

    private static File cacheFile(String key) {
        File dir = new File(JDApplication.getInstance().getCacheDir(), "streams");
        return new File(dir, key);
    }

    public static String loadStream(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File file = cacheFile(key);
        return file.exists() ? FileUtils2.readFile(file.getAbsolutePath()) : null;
    }

    public static void saveStream(String data, String key) {
        if (!TextUtils.isEmpty(key) && data != null) {
            FileUtils2.writeFile(data, cacheFile(key).getAbsolutePath());
        }
    }

    /**
     * 把新收到的数据流按stream_id并入已有的数据流（已有的没有时就是新收到的这些）。
     * save为true时把结果写进key对应缓存的"streams"里。
     */
    public static JSONArray mergeStreams(JSONArray incoming, JSONArray existing, boolean save, String key) {
        JSONArray merged = new JSONArray();
        try {
            if (existing != null) {
                for (int i = 0; i < existing.length(); i++) {
                    merged.put(new JSONObject(existing.getJSONObject(i).toString()));
                }
            }
            if (incoming != null) {
                for (int i = 0; i < incoming.length(); i++) {
                    JSONObject stream = incoming.optJSONObject(i);
                    if (stream == null) {
                        continue;
                    }
                    String id = stream.optString("stream_id");
                    boolean found = false;
                    for (int j = 0; j < merged.length(); j++) {
                        JSONObject old = merged.getJSONObject(j);
                        if (id.equals(old.optString("stream_id"))) {
                            old.put("current_value", stream.opt("current_value"));
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        merged.put(new JSONObject(stream.toString()));
                    }
                }
            }
            if (save && !TextUtils.isEmpty(key)) {
                String cached = loadStream(key);
                JSONObject data = TextUtils.isEmpty(cached) ? new JSONObject() : new JSONObject(cached);
                data.put("streams", merged);
                saveStream(data.toString(), key);
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
        return merged;
    }
}
