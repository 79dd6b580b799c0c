/*
 * Handles a version check answer for SystemSettingActivity. An accepted body's result object is
 * parsed into the activity's versionModel with the activity's shared Gson, which is created on
 * first use. For upgrade 301 or 302, the remote versionCode is compared with currentVersionCode to
 * set the status label. versionModel stays set only when a newer version was found or upgrade is
 * neither value; showToast decides whether an extra toast appears.
 */
package com.jd.smart.activity;

import android.content.Context;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.VersionModel;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckCallback
  extends TextResponseHandler
{
  final SystemSettingActivity activity;
  final Context context;
  final boolean showToast;
  
  VersionCheckCallback(SystemSettingActivity paramSystemSettingActivity, Context paramContext, boolean paramBoolean)
  {
    this.activity = paramSystemSettingActivity;
    this.context = paramContext;
    this.showToast = paramBoolean;
  }
  
  @Override
  public void onFailure(int paramInt, Header[] paramArrayOfHeader, String paramString, Throwable paramThrowable)
  {
    System.out.println();
  }
  
  @Override
  public void onFinish()
  {
    super.onFinish();
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
  }
  
  @Override
  public void onSuccess(int paramInt, Header[] paramArrayOfHeader, String paramString)
  {
    JdLog.logAndPersist("version_chek", paramString);
    if (ApiResponseHandler.handleApiResult(this.context, paramString))
    {
      if (this.activity.gson == null) {
        this.activity.gson = new Gson();
      }
      try
      {
        String result = new JSONObject(paramString).getString("result");
        // versionModel is overwritten before any check, so the previous model is replaced even
        // when this answer turns out not to be newer.
        this.activity.versionModel = this.activity.gson.fromJson(result, VersionModel.class);
        String versionCode = this.activity.versionModel.getVersionCode();
        String upgrade = this.activity.versionModel.getUpgrade();
        if ((versionCode != null) && (!versionCode.equals("")))
        {
          if (("301".equals(upgrade)) || ("302".equals(upgrade)))
          {
            // parseInt expects a decimal versionCode. Example: 120 against currentVersionCode 118
            // shows the update label and keeps versionModel.
            if (Integer.parseInt(versionCode) > this.activity.currentVersionCode)
            {
              this.activity.versionStatusView.setText("有版本更新");
            }
            else
            {
              this.activity.versionStatusView.setText("已经是最新版");
              if (this.showToast) {
                JDBaseActivity.showToast("已经是最新版");
              }
              this.activity.versionModel = null;
            }
          }
        }
        else
        {
          if (this.showToast) {
            JDBaseActivity.showToast("已经是最新版");
          }
          this.activity.versionModel = null;
        }
      }
      catch (JSONException localJSONException)
      {
        // JSON errors are only logged; the label keeps its previous text.
        JdLog.logThrowable(localJSONException);
      }
    }
  }
}
