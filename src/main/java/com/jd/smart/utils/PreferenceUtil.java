/*
 * Wraps SharedPreferences access so every method can take either a named private preferences file
 * or, when the name is null, the app's default preferences. All writes call commit, so they are
 * written synchronously. A null context makes each method do nothing and return false, nothing, or
 * the given default.
 */
package com.jd.smart.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class PreferenceUtil {

  private static SharedPreferences getDefaultPrefs(Context context){
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Removes every key in the chosen file and returns commit's result, or false when context is
   * null.
   */
  public static boolean clearPrefs(String prefName, Context context){
    boolean flag = false;
    if ((context != null)) {
      SharedPreferences preferences;
      flag =false;
      if (prefName != null) {
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
      } else {
        preferences = preferences = getDefaultPrefs(context);
      }

      if (preferences != null){
        flag = preferences.edit().clear().commit();
      }
    }
    return flag;
  }

  /**
   * The two keys are overwritten with empty strings rather than removed, so contains still reports
   * them afterwards.
   */
  public static boolean clearKeys(String prefName, String keyUser, String keyPwd, Context context){
    boolean flag = false;
      if (context != null){
        SharedPreferences preferences;
        flag =false;
        if (prefName != null) {
          preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        } else {
          preferences = preferences = getDefaultPrefs(context);
        }

        if (preferences != null){


          SharedPreferences.Editor editor = preferences.edit();
          editor.putString(keyUser, "");
          editor.putString(keyPwd, "");
          flag = editor.commit();
        }
      }
    return flag;
  }


  /**
   * Only Boolean, String, Integer, Float and Long are stored; a value of any other type, or null,
   * writes nothing, and each branch commits its own edit.
   */
  public static <T> void putValue(Context context, String prefName, String key, T value) {
    if (context != null) {
      SharedPreferences preferences;
      if (prefName != null) {
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
      } else {
        preferences = preferences = getDefaultPrefs(context);
      }
      if (preferences != null) {
        if ((value instanceof Boolean)) {
          preferences.edit().putBoolean(key, (Boolean)value).commit();
        } else if ((value instanceof String)) {
          preferences.edit().putString(key, (String)value).commit();
        } else if ((value instanceof Integer)) {
          preferences.edit().putInt(key, (Integer)value).commit();
        } else if ((value instanceof Float)) {
          preferences.edit().putFloat(key, (Float)value).commit();
        } else if ((value instanceof Long)) {
          preferences.edit().putLong(key, (Long)value).commit();
        }
      }
    }
  }

  /**
   * The stored object comes back through an unchecked cast, so its runtime type is the one it was
   * written with: a key written by putValue(ctx, null, "n", 5) returns an Integer, and T must
   * match it. A missing key or a null entry returns value unchanged.
   */
  public static <T> T getValue(Context context, String prefName, String key, T value) {
    if (context != null) {
      SharedPreferences preferences;
      if (prefName != null) {
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
      } else {
        preferences = preferences = getDefaultPrefs(context);
      }
      if (preferences != null) {
        Map<String, ?> map = preferences.getAll();
          if ((map != null) && (map.get(key) != null))
              value = (T) map.get(key);
      }
    }
    return value;
  }

}
