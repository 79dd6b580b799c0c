/*
 * Handles the device list answer for SportsActivity. onStart shows the loading indicator and
 * onFinish hides it. onSuccess parses the result array into HealthDeviceModel items, fills
 * deviceAdapter and selects an entry in deviceList. All UI work is skipped once the activity is
 * finishing, so a late answer leaves a closing screen alone. Failures are only logged.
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

class SportsDeviceListCallback extends TextResponseHandler
{
  /**
   * Activity whose adapter, device list view, deviceId and fragments this callback updates; its
   * className is the log tag.
   */
  final SportsActivity sportsActivity;
  
  SportsDeviceListCallback(SportsActivity paramSportsActivity)
  {
    this.sportsActivity = paramSportsActivity;
  }
  
  @Override
  public void onFailure(int paramInt, Header[] paramArrayOfHeader, String paramString, Throwable paramThrowable)
  {
    // Only logs the body; no view or adapter state changes on failure.
    JdLog.logAndPersist(this.sportsActivity.className, "失败=" + paramString);
  }
  
  @Override
  public void onFinish()
  {
    super.onFinish();
    // The log and hideLoading are both skipped when the activity is already closing.
    if (!this.sportsActivity.isFinishing())
    {
      JdLog.logAndPersist(this.sportsActivity.className, "完成=");
      JDBaseFragmentActivty.hideLoading(this.sportsActivity.activity);
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    if (!this.sportsActivity.isFinishing())
    {
      JDBaseFragmentActivty.showLoading(this.sportsActivity.activity);
      JdLog.logAndPersist(this.sportsActivity.className, "开始");
    }
  }
  
  @Override
  public void onSuccess(int paramInt, Header[] paramArrayOfHeader, String paramString)
  {
    if (!this.sportsActivity.isFinishing())
    {
      JdLog.logAndPersist(this.sportsActivity.className, paramString);
      // When handleApiResult rejects the body, nothing is parsed and the adapter keeps its old
      // items.
      if (ApiResponseHandler.handleApiResult(this.sportsActivity.activity, paramString)) {
        try
        {
          // The body must be a JSON object with a string field "result" holding the array, and
          // SportsDeviceListType gives Gson the List<HealthDeviceModel> type. A missing "result"
          // throws JSONException, which is caught below.
          List localList = (List)new Gson().fromJson(new JSONObject(paramString).getString("result"), new SportsDeviceListType(this).getType());
          if ((localList != null) && (localList.size() > 0))
          {
            // The list is replaced before selection, so the chosen index refers to the new items.
            this.sportsActivity.deviceAdapter.setList(localList);
            this.sportsActivity.deviceAdapter.notifyDataSetChanged();
            // select the device that is currently shown, or the first one if none matches
            int index = 0;
            // Example: with ids [A, B, C] and activity deviceId C the loop stops at index 2. With
            // no match it reaches 3 and resets to 0. Items with an empty deviceId are never
            // matched.
            for (;;)
            {
              if (index >= localList.size())
              {
                index = 0;
                break;
              }
              String deviceId = ((HealthDeviceModel)localList.get(index)).deviceId;
              if ((!TextUtils.isEmpty(deviceId)) && (deviceId.equals(this.sportsActivity.deviceId))) {
                break;
              }
              index++;
            }
            this.sportsActivity.deviceList.setSelection(index);
          }
          else
          {
            // An empty or null list clears the fragment with an empty id and shows the none_device
            // view.
            this.sportsActivity.switchFragment("");
            this.sportsActivity.findViewById(R.id.none_device).setVisibility(View.VISIBLE);
          }
        }
        catch (JSONException paramArrayOfHeaderException)
        {
          // A malformed body only prints the trace; the adapter and views stay as they were.
          paramArrayOfHeaderException.printStackTrace();
        }
      }
      // Logged under the list URL name whether or not the body was accepted.
      JdLog.logAndPersist(ApiUrls.listUserHealthDeviceUrl, "成功" + paramString);
    }
  }
}
