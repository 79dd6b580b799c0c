/*
 * Handles the default-device lookup for CarDeviceActivity. On success it first reads the status
 * and error fields and toasts the server's errorInfo unless the error code is 2001. It then
 * separately parses result.feed_id, marks each detailList entry with that feed_id as checked and
 * refreshes the adapter. The two parses have their own try blocks, so a bad error block does not
 * stop the check-mark update. Failures are logged and shown as a toast.
 */
package com.jd.smart.activity.cloud_car;

import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.view.CustomerToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class DefaultDeviceResponseHandler extends TextResponseHandler
{
    final CarDeviceActivity activity;

    DefaultDeviceResponseHandler(CarDeviceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
            Throwable throwable)
    {
        JdLog.logAndPersist("defaultDevice", "" + responseString);
        CustomerToast.makeText(activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish()
    {
        super.onFinish();
        JDBaseActivity.hideLoading(activity);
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
        String status = "", errorCode = "", error = "", errorInfo = "";
        try
        {
            JSONObject jsonObject = new JSONObject(responseString);
            status = jsonObject.getString("status");
            error = jsonObject.getString("error");
            // A JSON null error value comes back from getString as the text null, so that literal
            // is checked too.
            if (error != null && !error.equals("null"))
            {
                JSONObject errObj = new JSONObject(error);
                errorInfo = errObj.getString("errorInfo");
                errorCode = errObj.getString("errorCode");
            }
            // Code 2001 never produces a toast. A missing errorInfo stays empty and shows nothing.
            if (!errorInfo.equals("") && !errorCode.equals("2001"))
                Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        String result = null;
        String feed_id = null;
        try
        {
            JSONObject jsonObject = new JSONObject(responseString);
            result = jsonObject.getString("result");
            JSONObject object = new JSONObject(result);
            feed_id = object.getString("feed_id");
        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }
        // With no feed_id, because the result or the field is missing, nothing is marked, but the
        // adapter is still refreshed.
        if (feed_id != null && !feed_id.equals(""))
        {
            // detailList must already be set; CarDeviceListHandler only calls loadDefaultDevice
            // after assigning it. This loop only sets flags, so entries that don't match keep
            // whatever checked state they already had.
            for (int i = 0; i < activity.detailList.size(); i++)
            {
                if (((DevDetailModel)activity.detailList.get(i)).getFeed_id().equals(feed_id))
                    ((DevDetailModel)activity.detailList.get(i)).setCheck(true);
            }
        }

        activity.adapter.notifyDataSetChanged();
    }
}
