/*
 * Handles the device list answer for BloodSugarActivity. onStart shows the loading indicator and
 * onFinish hides it. onSuccess parses the result array into HealthDeviceModel items, fills the
 * activity's deviceAdapter and selects a deviceGallery entry. Every UI step is skipped once the
 * activity is finishing, so a late answer does not touch a closing screen. Failures are only
 * logged.
 */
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

class BloodSugarDeviceListCallback
  extends TextResponseHandler
{
  /**
   * Activity whose adapter, gallery, deviceId and fragments this callback updates; its className
   * also serves as the log tag.
   */
  final BloodSugarActivity bloodSugarActivity;
  
  BloodSugarDeviceListCallback(BloodSugarActivity paramBloodSugarActivity)
  {
    this.bloodSugarActivity = paramBloodSugarActivity;
  }
  
  @Override
  public void onFailure(int paramInt, Header[] paramArrayOfHeader, String paramString, Throwable paramThrowable)
  {
    // Only logs the body; no view or adapter state changes on failure.
    JdLog.logAndPersist(this.bloodSugarActivity.className, "失败=" + paramString);
  }
  
  @Override
  public void onFinish()
  {
    super.onFinish();
    // Both the log and hideLoading are skipped when the activity is already closing.
    if (!this.bloodSugarActivity.isFinishing())
    {
      JdLog.logAndPersist(this.bloodSugarActivity.className, "完成=");
      JDBaseFragmentActivty.hideLoading(this.bloodSugarActivity.activity);
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    if (!this.bloodSugarActivity.isFinishing())
    {
      JdLog.logAndPersist(this.bloodSugarActivity.className, "开始");
      JDBaseFragmentActivty.showLoading(this.bloodSugarActivity.activity);
    }
  }
  
  @Override
  public void onSuccess(int paramInt, Header[] paramArrayOfHeader, String paramString)
  {
    if (!this.bloodSugarActivity.isFinishing())
    {
      JdLog.logAndPersist(this.bloodSugarActivity.className, paramString);
      // handleApiResult decides whether the body counts as accepted; when it returns false nothing
      // is parsed and the adapter keeps its old list.
      if (ApiResponseHandler.handleApiResult(this.bloodSugarActivity.activity, paramString)) {
        try
        {
          // The body must be a JSON object whose string field "result" holds the array, and
          // BloodSugarDeviceListToken supplies the generic type Gson builds the items with. A
          // missing "result" throws JSONException, which is caught below.
          List localList = (List)new Gson().fromJson(new JSONObject(paramString).getString("result"), new BloodSugarDeviceListToken(this).getType());
          if ((localList != null) && (localList.size() > 0))
          {
            // The adapter list is replaced before the selection is set, so the chosen index refers
            // to the new items.
            this.bloodSugarActivity.deviceAdapter.setList(localList);
            this.bloodSugarActivity.deviceAdapter.notifyDataSetChanged();
            // select the device that is currently shown, or the first one if none matches
            int index = 0;
            // Example: with ids [A, B, C] and activity deviceId B the loop stops at index 1. With
            // deviceId Z it runs to 3 and resets to 0. Items with an empty deviceId never match.
            for (;;)
            {
              if (index >= localList.size())
              {
                index = 0;
                break;
              }
              String deviceId = ((HealthDeviceModel)localList.get(index)).deviceId;
              if ((!TextUtils.isEmpty(deviceId)) && (deviceId.equals(this.bloodSugarActivity.deviceId))) {
                break;
              }
              index++;
            }
            this.bloodSugarActivity.deviceGallery.setSelection(index);
          }
          else
          {
            // An empty or null list clears the fragment with an empty id and shows none_device.
            this.bloodSugarActivity.switchFragment("");
            this.bloodSugarActivity.findViewById(R.id.none_device).setVisibility(View.VISIBLE);
          }
        }
        catch (JSONException localJSONException)
        {
          // A malformed body only prints the stack trace; the adapter and views keep their
          // previous state.
          localJSONException.printStackTrace();
        }
      }
      // Logged under the list URL name whether or not handleApiResult accepted the body.
      JdLog.logAndPersist(ApiUrls.listUserHealthDeviceUrl, "成功" + paramString);
    }
  }
}
