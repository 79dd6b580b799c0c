/*
 * Handles the unbind request from CarDeviceActivity. Loading is shown on start and hidden on
 * finish, and every stage is logged under the unBind tag. A response that ApiResponseHandler
 * accepts triggers a full reload of the car device list, which in turn fetches the default device
 * again. Failures are logged and shown as a toast.
 */
package com.jd.smart.activity.cloud_car;

import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import org.apache.http.Header;

class UnbindResponseHandler extends TextResponseHandler
{
    final CarDeviceActivity activity;

    UnbindResponseHandler(CarDeviceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
            Throwable throwable)
    {
        JdLog.logAndPersist("unBind", "" + responseString);
        CustomerToast.makeText(activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish()
    {
        super.onFinish();
        JdLog.logAndPersist("unBind", "");
        JDBaseActivity.hideLoading(activity);
    }

    @Override
    public void onStart()
    {
        JDBaseActivity.showLoading(activity);
        super.onStart();
        JdLog.logAndPersist("unBind", "");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString)
    {
        JdLog.logAndPersist("unBind", "" + responseString);
        if (ApiResponseHandler.handleApiResult(activity, responseString))
        {
            // Reloading rebuilds detailList and the adapter contents, so the unbound device drops
            // out of the list when the server no longer returns it.
            activity.loadDevices("-3");
        }
    }
}
