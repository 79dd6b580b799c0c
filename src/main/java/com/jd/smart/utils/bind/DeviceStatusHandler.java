/*
 * Handles the reply to a device status query and routes each scanned device by its bind state.
 * onSuccess runs only after ApiResponseHandler.handleApiResult accepts the body. It then matches
 * every model in the list to the result entry with the same feed_id and copies bind_status,
 * feed_id, device_name and bind_users onto it. The listener gets one call per matched device:
 * status 0 starts activation through manager.activateDevice, 1 means bound, -1 failed and 2 bound
 * by another user. The loading view is shown in onStart and hidden in onFinish.
 */
package com.jd.smart.utils.bind;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

class DeviceStatusHandler extends TextResponseHandler {
    final BindManager manager;
    /**
     * Raw list whose elements are cast to ScanDeviceModel; each needs a non-null feed id for
     * matching.
     */
    final ArrayList models;

    DeviceStatusHandler(BindManager manager, ArrayList list) {
        this.manager = manager;
        this.models = list;
    }

    @Override
    public void onFailure(int id, Header[] headers, String response, Throwable error) {
        CustomerToast.makeText(manager.activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseFragmentActivty.hideLoading(manager.activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseFragmentActivty.showLoading(manager.activity);
    }

    //按feed_id更新各设备的绑定状态
    @Override
    public void onSuccess(int id, Header[] headers, String response) {
        JdLog.logAndPersist("BindingFragment", "response=" + response);
        if (ApiResponseHandler.handleApiResult(manager.activity, response)) {
            try {
                JSONObject result = new JSONObject(response);
                // A missing result array leaves array null, so the first lookup throws and the
                // catch below ends processing of every remaining model.
                JSONArray array = result.optJSONArray("result");
                Gson gson = new Gson();
                for (int i = 0; i < models.size(); i++) {
                    ScanDeviceModel model = (ScanDeviceModel) models.get(i);
                    JSONObject o = null;
                    // Linear search; the first entry whose feed_id equals the model's is used.
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject candidate = array.optJSONObject(j);
                        if (model.getFeedid().equals(candidate.optString("feed_id"))) {
                            o = candidate;
                            break;
                        }
                    }
                    // Devices absent from the reply keep their old state and get no callback.
                    if (o == null) {
                        continue;
                    }
                    // A missing bind_status defaults to -1 and is then reported as a failed bind.
                    int bind_status = o.optInt("bind_status", -1);
                    model.setBind_status(bind_status);
                    String feedid = o.optString("feed_id");
                    // An empty or "0" feed_id never overwrites the one already known.
                    if (!TextUtils.isEmpty(feedid) && !"0".equals(feedid)) {
                        model.setFeedid(feedid);
                    }
                    if (!TextUtils.isEmpty(o.optString("device_name"))) {
                        model.setName(o.optString("device_name"));
                    }
                    // A missing bind_users gives an empty string, which Gson parses to null, so
                    // the model's list becomes null.
                    Type type = new StringArrayTypeToken(this).getType();
                    String[] bind_users = gson.fromJson(o.optString("bind_users"), type);
                    model.setBind_users(bind_users);
                    // With no listener nothing is dispatched, and status 0 devices are not
                    // activated either; status values outside 0, 1, -1 and 2 are ignored.
                    if (manager.listener != null) {
                        if (model.getBind_status() == 0) {
                            manager.activateDevice(model);
                        } else if (model.getBind_status() == 1) {
                            manager.listener.onDeviceBound(model);
                        } else if (model.getBind_status() == -1) {
                            manager.listener.onDeviceBindFailed(model);
                        } else if (model.getBind_status() == 2) {
                            manager.listener.onDeviceBoundByOther(model);
                        }
                    }
                }
            } catch (Exception e) {
                JdLog.logThrowable(e);
            }

        }
    }
}
