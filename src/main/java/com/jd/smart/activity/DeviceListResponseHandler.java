/*
 * Handles the reply listing all of the user's devices for MyDeviceActivity. Each callback logs and
 * persists a trace under the activity's page name. A reply that passes the API success check is
 * parsed with Gson into DeviceModel objects. These update the activity's device list, count views
 * and adapter. They are then saved as the cache that LoadDevicesTask reads under the same URL key.
 */
package com.jd.smart.activity;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DeviceModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

class DeviceListResponseHandler extends TextResponseHandler {
    final MyDeviceActivity activity;
    DeviceListResponseHandler(MyDeviceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFinish() {
        super.onFinish();
        JdLog.logAndPersist(activity.pageName, "onFinish() url = https://api.devices.example/f/service/listAllUserDevices");
    }

    @Override
    public void onStart() {
        super.onStart();
        JdLog.logAndPersist(activity.pageName, "onStart() url = https://api.devices.example/f/service/listAllUserDevices");
    }

    @Override
    public void onSuccess(int responseCode, Header[] headers, String responseString) {
        JdLog.logAndPersist(activity.pageName, "onSuccess() responseString = " + responseString);
        if (ApiResponseHandler.isApiSuccess(activity.activity, responseString)) {
            try {
                JSONObject jdResponse = new JSONObject(responseString);
                String resultJson = jdResponse.getString("result");
                Gson gson = new Gson();
                // The TypeToken subclass lets Gson see the full generic type
                // ArrayList<DeviceModel>, so the list holds DeviceModel objects.
                ArrayList<DeviceModel> devices = gson.fromJson(resultJson, new DeviceListTypeToken(this).getType());
                activity.updateDevices(devices);
                activity.updateDeviceCountViews();
                // The adapter gets the activity's devices field rather than the freshly parsed
                // list.
                activity.adapter.setData(activity.devices);
                activity.saveCachedData(devices, "https://api.devices.example/f/service/listAllUserDevices");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int responseCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logAndPersist(activity.pageName, "onFailure() responseString = " + responseString);
    }
}
