/*
 * Wraps one SharedPreferences file and a single Editor shared by every caller, handed out as a
 * lazily created process-wide instance. Most writers commit at once, but putString only stages a
 * value. That value reaches storage on the next commit, putStringAndCommit, putInt, setFlag or
 * remove through the same editor. Readers fall back to fixed defaults: an empty string, null,
 * false or the caller's value.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.jd.mobiledd.sdk.JdImSdkWrapper;

/**
 * Service for access to store preferences
 */
public class PreferenceStore {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private static PreferenceStore instance = null;

    /**
     * Constructor
     *
     */
    private PreferenceStore() {
        // API levels above 10 open the file with MODE_MULTI_PROCESS, so writes from another
        // process can be reloaded; older levels use MODE_PRIVATE.
        if (Build.VERSION.SDK_INT > 10) {
            prefs = JdImSdkWrapper.getContext().getApplicationContext().getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        } else {
            prefs = JdImSdkWrapper.getContext().getApplicationContext().getSharedPreferences("", Context.MODE_PRIVATE);
        }

        // One editor is kept for the object's life, so uncommitted edits from any caller pile up
        // together until some method commits.
        editor = prefs.edit();
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore();
                }
            }
        }
        return instance;
    }

    // 获取字符串
    public final String getString(String name) {
        return prefs.getString(name, "");
    }

    public final String getStringOrNull(String name) {
        return prefs.getString(name, null);
    }

    // 保存int
    public final void putInt(String name, int value) {
        editor.putInt(name, value);
        editor.commit();
    }

    // 获取int
    public final int getInt(String name, int defValue) {
        return prefs.getInt(name, defValue);
    }

    // 保存字符串
    public final void putString(String name, String value) {
        editor.putString(name, value);
    }

    public final void putStringAndCommit(String name, String value) {
        editor.putString(name, value);
        editor.commit();
    }

    public final void commit() {
        editor.commit();
    }

    public final void setFlag(String name) {
        editor.putBoolean(name, true);
        editor.commit();
    }

    public final boolean getBoolean(String name) {
        return prefs.getBoolean(name, false);
    }


    public final void remove(String name) {
        editor.remove(name);
        editor.commit();
    }
}
