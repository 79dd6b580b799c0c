/*
 * Handles the device-list response for CarDeviceActivity. It shows the loading indicator on start
 * and hides it on finish. When the result is accepted, it parses the JSON result array into
 * DeviceModel objects, flattens them into car detail entries, hands those to the adapter and then
 * requests the default device. The number of entries is written to the prompt view, and failures
 * are ignored.
 */
package com.jd.smart.activity.cloud_car;

import android.util.Log;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CarDeviceListHandler extends TextResponseHandler
{
    final CarDeviceActivity activity;

    CarDeviceListHandler(CarDeviceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
            Throwable throwable)
    {
    }

    @Override
    public void onFinish()
    {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onStart()
    {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString)
    {
        Log.v("success", responseString);
        // Parsing happens only when ApiResponseHandler accepts the response.
        if (ApiResponseHandler.handleApiResult(activity, responseString))
        {

            Gson gson = new Gson();
            String result = "";
            try
            {
                JSONObject jsonObject = new JSONObject(responseString);
                // The result field holds the device array as JSON text. If the field is missing,
                // getString throws JSONException, and every update below is skipped.
                result = jsonObject.getString("result");
                activity.deviceList = gson.fromJson(
                        result,
                        new DeviceListTypeToken(this).getType());

                String feed_id = PreferenceUtil.getValue(activity, "", "feed_id", "");
                // collectDevices returns an empty list rather than null, so the adapter update and
                // the default-device request follow every successful parse.
                activity.detailList = activity.collectDevices(activity.deviceList);
                if (activity.detailList != null)
                {
                    activity.adapter.setDevices(activity.detailList);
                    activity.adapter.notifyDataSetChanged();
                    // Called only after detailList is assigned, because
                    // DefaultDeviceResponseHandler iterates it.
                    activity.loadDefaultDevice();
                }
                activity.promptView.setText("" + activity.detailList.size() + "");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
}
