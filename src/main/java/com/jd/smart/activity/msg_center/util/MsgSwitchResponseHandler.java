/*
 * Handles the reply to a request for message-switch settings and fills two lists, one of device
 * switches and one of ifttt switches. onStart and onFinish show and hide the activity's loading
 * indicator around the request. On success the reply is first checked by ApiResponseHandler. Then
 * the nested JSON strings result, msg_config, device_config and ifttt_config are unwrapped and
 * each list is parsed with Gson. Each section is shown or hidden by whether its list has entries,
 * and both adapters get the new lists. A rejected reply hides both sections and shows the empty
 * layout.
 */
package com.jd.smart.activity.msg_center.util;

import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.adapter.ModelListAdapter;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class MsgSwitchResponseHandler extends TextResponseHandler{
    final MsgSwitchManager owner;
    final JDBaseActivity activity;
    final LinearLayout deviceLayout;
    final LinearLayout iftttLayout;
    final LinearLayout emptyLayout;
    final ModelListAdapter deviceAdapter;
    final ModelListAdapter iftttAdapter;

    MsgSwitchResponseHandler(MsgSwitchManager manager, JDBaseActivity activity, LinearLayout deviceLayout, LinearLayout iftttLayout, LinearLayout emptyLayout, ModelListAdapter deviceAdapter, ModelListAdapter iftttAdapter) {
        owner = manager;
        this.activity = activity;
        this.deviceLayout = deviceLayout;
        this.iftttLayout = iftttLayout;
        this.emptyLayout = emptyLayout;
        this.deviceAdapter = deviceAdapter;
        this.iftttAdapter = iftttAdapter;
    }

    public void onFailure(int i, Header aheader[], String s, Throwable throwable)
    {
    }

    public void onFinish()
    {
        // Pairs with showLoading in onStart, so the indicator is visible only while the request
        // runs.
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    public void onStart()
    {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int i, Header aheader[], String s) {
        if (ApiResponseHandler.handleApiResult(activity, s)) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Each level is held as a JSON string and parsed again: result holds msg_config,
                // which holds device_config and ifttt_config. getString throws JSONException when
                // any of these keys is missing, and the catch then leaves every view and adapter
                // as it was.
                String result = jsonObject.getString("result");

                String msg_config = new JSONObject(result).getString("msg_config");
                String device_config = new JSONObject(msg_config).getString("device_config");
                String ifttt_config = new JSONObject(msg_config).getString("ifttt_config");
                // One Type serves both fromJson calls below, since both sections are lists of
                // MsgSwitchModel.
                Type t = new MsgSwitchListTypeToken(this).getType();
                Gson gson = new Gson();

                List<MsgSwitchModel> deviceList = gson.fromJson(device_config, t);
                // A null or empty list hides the device section; one entry or more shows it.
                if (deviceList != null && !deviceList.isEmpty()) {
                    deviceLayout.setVisibility(View.VISIBLE);
                }else{
                    deviceLayout.setVisibility(View.GONE);
                }

                List<MsgSwitchModel> iftttList = gson.fromJson(ifttt_config, t);
                if (iftttList != null && !iftttList.isEmpty()) {
                    iftttLayout.setVisibility(View.VISIBLE);
                }else{
                    iftttLayout.setVisibility(View.GONE);
                }

                // The empty layout is shown only when both lists are null or empty, and hidden
                // again when a later reply has entries.
                if((deviceList==null || deviceList.isEmpty())&&(iftttList==null || iftttList.isEmpty())){
                    deviceLayout.setVisibility(View.GONE);
                    iftttLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }else{
                    emptyLayout.setVisibility(View.GONE);
                }

                // Both adapters get their lists on every parsed reply, empty or not, after the
                // visibility above is settled.
                deviceAdapter.setList(deviceList);
                deviceAdapter.notifyDataSetChanged();
                iftttAdapter.setList(iftttList);
                iftttAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A reply that ApiResponseHandler rejects gives the same screen as two empty lists,
            // but the adapters keep the data they had.
            deviceLayout.setVisibility(View.GONE);
            iftttLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
