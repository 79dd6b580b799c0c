/*
 * Reads facts about this app or another installed package from PackageManager, returning a
 * fallback value instead of throwing when the package lookup fails.
 */
package com.jd.smart.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jd.smart.log.JdLog;

public class PackageInfoUtil{

  /**
   * Returns 0 when the own package cannot be found; the stack trace is printed only when
   * JdLog.errorLogEnabled is set.
   */
  public static int getVersionCode(Context context) {
    PackageManager packageManager = context.getPackageManager();
    int versionCode = 0;
    try {
      versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      if (JdLog.errorLogEnabled)
      {
        e.printStackTrace();
      }
    }
    return versionCode;
  }


  /**
   * Null or empty names return false without a lookup; otherwise a package that getApplicationInfo
   * resolves with flag 8192 counts as installed, and NameNotFoundException means it is not.
   */
  public static boolean isAppInstalled(Context paramContext, String paramString) {
    if ((paramString != null) && (!"".equals(paramString))) {
      try {
        paramContext.getPackageManager().getApplicationInfo(paramString, 8192);
        return true;
      } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
        return false;
      }
    }
    return false;
  }

  /**
   * Falls back to an empty string when the own package cannot be found, printing the trace only if
   * error logging is on.
   */
  public static String getVersionName(Context context) {
    PackageManager packageManager = context.getPackageManager();
    String versionName = "";
    try {
      versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      if (JdLog.errorLogEnabled)
      {
        e.printStackTrace();
      }
    }
    return versionName;
  }

  /**
   * The label is cast to String, and "" is returned when the application info cannot be found.
   */
  public static String getAppName(Context context){
    PackageManager packageManager = context.getPackageManager();
    String appName = "";
    try {
      appName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(), 0));
    } catch (PackageManager.NameNotFoundException e) {
      if (JdLog.errorLogEnabled)
      {
        e.printStackTrace();
      }
    }
    return appName;
  }

}
