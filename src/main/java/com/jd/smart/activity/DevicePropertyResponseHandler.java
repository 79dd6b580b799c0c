/*
 * Handles the device-property reply: after handleApiResult accepts it, Gson reads the JSON into
 * NameValue rows and one status row is appended. The list is shown through the activity's
 * PropertyAdapter, and for LAN devices a LanDeviceLookupTask may later update that last row.
 * Loading is shown in onStart and hidden in onFinish.
 */
package com.jd.smart.activity;

import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.NameValue;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Parses the property list JSON and binds it to the list view, then
 * optionally starts a LAN-device lookup.
 * 设备属性回调
 */
class DevicePropertyResponseHandler extends TextResponseHandler {
    final DevicePropertyActivity activity;
    String emptyText = "";

    DevicePropertyResponseHandler(DevicePropertyActivity a) {
        this.activity = a;
    }

    public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
        CustomerToast.makeText(activity, "", Toast.LENGTH_SHORT).show();
    }

    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(activity);
    }

    public void onSuccess(int statusCode, Header[] headers, String response) {
        JdLog.logDebug("", "" + response);
        boolean isApiOk = ApiResponseHandler.handleApiResult(activity, response);
        try {
            if (isApiOk) {
                JSONObject obj = new JSONObject(response);
                Gson gson = new Gson();
                // NameValueListTypeToken supplies the generic ArrayList<NameValue> type that Gson
                // needs, which a plain class literal cannot carry.
                ArrayList<NameValue> data = (ArrayList<NameValue>) gson.fromJson(obj.getString(""), new NameValueListTypeToken(this).getType());
                activity.findViewById(R.id.topline).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.bottomline).setVisibility(View.VISIBLE);
                // The appended row must stay last because LanDeviceLookupTask overwrites the value
                // of the last row; its value is bleStatus when isHealthy is set, and otherwise
                // comes from the status check.
                data.add(new NameValue("", activity.isHealthy ? activity.bleStatus : "".equals(activity.status) ? "" : ""));

                activity.listView.setAdapter(activity.new PropertyAdapter(activity.activity, data));
                // Look up whether the device is reachable on the LAN
                if (activity.isLan)
                    new LanDeviceLookupTask(this, data).execute();
            }
        } catch (Exception e) {
            // Any parse or view failure is logged and shown as a toast with emptyText; the list
            // adapter is then left unset.
            JdLog.logThrowable(e);
            CustomerToast.makeText(activity, emptyText, Toast.LENGTH_SHORT).show();
        }
    }
}
