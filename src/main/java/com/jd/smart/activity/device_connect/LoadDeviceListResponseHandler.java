/*
 * Handles the reply to the rule-list request and rebuilds the activity's list state from it, with
 * a loading indicator spanning the request. On an accepted reply it parses result.list into
 * DCOptions with Gson and switches between the list and the empty prompt. It then refills
 * checkedIds and names and gives the adapter fresh selection and on/off maps before a single
 * notifyDataSetChanged.
 */
package com.jd.smart.activity.device_connect;

import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the response handler to handle the load device connection list request api
 */
class LoadDeviceListResponseHandler extends TextResponseHandler {

    private final DeviceConnectActivity activity;

    LoadDeviceListResponseHandler(DeviceConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A failed request leaves options, the adapter and the shown views untouched.
        JDBaseActivity.showToast("加载失败,请查看网络");
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            try {
                JSONObject responseObject = new JSONObject(responseString);
                // result is read as text and parsed again into its own object; list is likewise
                // handed to Gson as text.
                String result = responseObject.getString("result");
                JSONObject resultObject = new JSONObject(result);
                String optsString = resultObject.getString("list");
                // DCOptionListTypeToken carries the generic List<DCOptions> type, which Gson needs
                // because a plain class literal loses the element type.
                Type listType = new DCOptionListTypeToken(this).getType();
                Gson gson = new Gson();

                Map<Integer, Boolean> map = new HashMap<>();
                Map<Integer, Boolean> isCheckedMap = new HashMap<>();

                if (activity.options != null) {
                    activity.options.clear();
                }

                // If "list" is JSON null, Gson returns null, which is treated as an empty list.
                activity.options = gson.fromJson(optsString, listType);
                if (activity.options == null) {
                    activity.options = new ArrayList<>();
                }

                if (activity.options.size() == 0) {
                    activity.listView.setVisibility(View.GONE);
                    activity.promptLayout.setVisibility(View.VISIBLE);
                } else {
                    activity.listView.setVisibility(View.VISIBLE);
                    activity.promptLayout.setVisibility(View.GONE);
                }
                // checkedIds and names are rebuilt from scratch so that index j in each matches
                // adapter row j; DeviceConnectItemClickListener passes both to the message list
                // page.
                if (activity.checkedIds.size() > 0) {
                    activity.checkedIds.clear();
                }
                if (activity.names.size() > 0) {
                    activity.names.clear();
                }

                activity.adapter.setList(activity.options);
                for (int j = 0; j < activity.adapter.getList().size(); j++) {
                    // Every row starts unselected for deletion.
                    map.put(j, false);

                    activity.checkedIds.add(activity.adapter.getList().get(j).getIfttt_id());
                    activity.names.add(activity.adapter.getList().get(j).getName());
                }
                for (int m = 0; m < activity.adapter.getList().size(); m++) {
                    if (activity.adapter.getList().get(m) != null) {
                        // Only an ifttt_status of exactly "1" marks a rule as on; any other value,
                        // or a null entry, maps to off. Example: statuses "1", "0", "1" give {0:
                        // true, 1: false, 2: true}.
                        if (activity.adapter.getList().get(m).getIfttt_status().equals("1")) {
                            isCheckedMap.put(m, true);
                        } else {
                            isCheckedMap.put(m, false);
                        }
                    } else {
                        isCheckedMap.put(m, false);
                    }
                }
                activity.adapter.setSelectionMap(map);
                activity.adapter.setCheckedMap(isCheckedMap);
                activity.adapter.notifyDataSetChanged();
            } catch (JSONException exception) {
                // A JSONException can only come from the result or list lookups, which run before
                // options is cleared, so the previous list stays shown.
                JDBaseActivity.hideLoading(activity);
                exception.printStackTrace();
            }
        }
    }
}
