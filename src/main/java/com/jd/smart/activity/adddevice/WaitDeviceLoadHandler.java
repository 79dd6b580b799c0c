/*
 * Response handler that loads the devices waiting to be added into WaitAddDeviceActivity. A
 * loading view covers the request, and an accepted response replaces waitDevices with one bean per
 * entry of the result array. Failures show a toast and leave the list as it was.
 */
package com.jd.smart.activity.adddevice;

import android.view.View;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.WaitAddDeviceBean;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class WaitDeviceLoadHandler extends TextResponseHandler {
    final WaitAddDeviceActivity activity;

    WaitDeviceLoadHandler(WaitAddDeviceActivity waitAddDeviceActivity) {
        activity = waitAddDeviceActivity;
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
        CustomerToast.makeText(activity, "", 0).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        activity.loadingView.hide();
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.loadingView.show();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logWarn("loadData_wait_dev", responseString);
        // Nothing changes unless isApiSuccess accepts the response, and JSON errors inside are
        // only printed.
        if (ApiResponseHandler.isApiSuccess(activity.activity, responseString)) {
            try {
                JSONArray devices = new JSONObject(responseString).optJSONArray("result");
                // A missing or non-array result leaves the current list in place; otherwise the
                // list is cleared first, so entries are not duplicated across reloads.
                if (devices != null) {

                    activity.waitDevices.clear();
                    for (int i = 0; i < devices.length(); i++) {
                        WaitAddDeviceBean wDevice = new WaitAddDeviceBean();
                        // Missing string fields become empty strings through optString, and a
                        // missing id becomes 0 through optLong.
                        String prod_uuid = devices.getJSONObject(i).optString("product_uuid");
                        String name = devices.getJSONObject(i).optString("name");
                        String product_model = devices.getJSONObject(i).optString("product_model");
                        String picture = devices.getJSONObject(i).optString("img_url");
                        wDevice.id = devices.getJSONObject(i).optLong("id");
                        wDevice.setName(name);
                        wDevice.setPicture(picture);
                        wDevice.setProd_uuid(prod_uuid);
                        wDevice.setProduct_model(product_model);
                        // order_time is kept as the raw string from the response.
                        wDevice.order_time = devices.getJSONObject(i)
                                .optString("order_time");
                        activity.waitDevices.add(wDevice);
                    }
                    // An empty result switches to the empty view and hides the list; otherwise the
                    // adapter is told to redraw.
                    if (activity.waitDevices.isEmpty()) {
                        activity.emptyView.setVisibility(View.VISIBLE);
                        activity.deviceListView.setVisibility(View.GONE);
                    } else {
                        activity.adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
