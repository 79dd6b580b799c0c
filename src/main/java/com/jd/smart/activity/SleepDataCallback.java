package com.jd.smart.activity;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.model.health.HealthDeviceModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device-list callback of the sleep screen: fills the gallery with the sleep monitors and restores
 * the selection, or shows the empty state.
 */
class SleepDataCallback
  extends TextResponseHandler
{
  final SleepActivity sleepActivity;
  
  SleepDataCallback(SleepActivity paramSleepActivity)
  {
    this.sleepActivity = paramSleepActivity;
  }
  
  @Override
  public void onFailure(int paramInt, Header[] paramArrayOfHeader, String paramString, Throwable paramThrowable)
  {
    JdLog.logAndPersist(this.sleepActivity.className, "失败=" + paramString);
  }
  
  @Override
  public void onFinish()
  {
    super.onFinish();
    if (!this.sleepActivity.isFinishing())
    {
      JdLog.logAndPersist(this.sleepActivity.className, "完成=");
      JDBaseFragmentActivty.hideLoading(this.sleepActivity.activity);
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    if (!this.sleepActivity.isFinishing())
    {
      JdLog.logAndPersist(this.sleepActivity.className, "开始");
      JDBaseFragmentActivty.showLoading(this.sleepActivity.activity);
    }
  }
  
  @Override
  public void onSuccess(int paramInt, Header[] paramArrayOfHeader, String paramString)
  {
    // Skipped once the activity is finishing, so a late response never touches a view that is
    // being torn down.
    if (!this.sleepActivity.isFinishing())
    {
      JdLog.logAndPersist(this.sleepActivity.className, paramString);
      if (ApiResponseHandler.handleApiResult(this.sleepActivity.activity, paramString)) {
        try
        {
          // The "result" field is a JSON string holding the array; a missing key throws
          // JSONException, which is only printed.
          List localList = (List)new Gson().fromJson(new JSONObject(paramString).getString("result"), new SleepDeviceListType(this).getType());
          if ((localList != null) && (localList.size() > 0))
          {
            this.sleepActivity.deviceAdapter.setList(localList);
            this.sleepActivity.deviceAdapter.notifyDataSetChanged();
            // select the device that is currently shown, or the first one if none matches
            int index = 0;
            // First entry whose non-empty deviceId matches the current one, else index 0. Example:
            // ids [a, b] with current b gives 1; with no match it gives 0.
            for (;;)
            {
              if (index >= localList.size())
              {
                index = 0;
                break;
              }
              String deviceId = ((HealthDeviceModel)localList.get(index)).deviceId;
              if ((!TextUtils.isEmpty(deviceId)) && (deviceId.equals(this.sleepActivity.deviceId))) {
                break;
              }
              index++;
            }
            this.sleepActivity.deviceGallery.setSelection(index);
          }
          else
          {
            // An empty or null list clears the fragment with an empty id and shows none_device.
            this.sleepActivity.switchFragment("");
            this.sleepActivity.findViewById(R.id.none_device).setVisibility(View.VISIBLE);
          }
        }
        catch (JSONException localJSONException)
        {
          localJSONException.printStackTrace();
        }
      }
      JdLog.logAndPersist(ApiUrls.listUserHealthDeviceUrl, "成功" + paramString);
    }
  }
}
