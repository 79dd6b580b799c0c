/*
 * Handles the answer to a request sent from SystemSettingActivity. The loading indicator is shown
 * in onStart and hidden in onFinish. On an accepted answer, onSuccess clears stored user data,
 * finishes activities on the stack down to SystemSettingActivity, opens LoginActivity and finishes
 * the settings screen itself. Failures are ignored.
 */
package com.jd.smart.activity;

import android.content.Intent;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class OfflineLogoutCallback
  extends TextResponseHandler
{
  final SystemSettingActivity activity;
  
  OfflineLogoutCallback(SystemSettingActivity paramSystemSettingActivity)
  {
    this.activity = paramSystemSettingActivity;
  }
  
  @Override
  public void onFailure(int paramInt, Header[] paramArrayOfHeader, String paramString, Throwable paramThrowable) {}
  
  @Override
  public void onFinish()
  {
    JDBaseActivity.hideLoading(this.activity.activity);
    super.onFinish();
  }
  
  @Override
  public void onStart()
  {
    JDBaseActivity.showLoading(this.activity.activity);
    super.onStart();
  }
  
  @Override
  public void onSuccess(int paramInt, Header[] paramArrayOfHeader, String paramString)
  {
    JdLog.logVerbose("offline", paramString);
    // Nothing happens unless handleApiResult accepts the body, so a rejected answer leaves stored
    // user data in place.
    if (ApiResponseHandler.handleApiResult(this.activity, paramString))
    {
      SystemSettingActivity.clearUserData(this.activity.activity);
      // The stack is trimmed before LoginActivity is started, so the new screen is not among the
      // activities finished here.
      ActivityStackManager.getInstance().finishActivitiesUntil(SystemSettingActivity.class);
      Intent localIntent = new Intent(this.activity.activity, LoginActivity.class);
      localIntent.putExtra("index", 0);
      this.activity.startPage(localIntent);
      this.activity.activity.finish();
    }
  }
}
