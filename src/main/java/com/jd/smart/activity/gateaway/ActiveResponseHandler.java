/*
 * Handles the server reply to the door-contact activation request for one device model. It decodes
 * result.success_list into the activity's subDevices and result.fail_list into BatchActiveModel
 * entries, then picks one next step. A first failure entry with code 1005 or 2042 opens the
 * repeat-bind screen, and any other failure shows that entry's message. A reply with no failures
 * but some successes continues with sendAddSubDevice for the same model. The activity's loading
 * indicator is shown in onStart and hidden in onFinish.
 */
package com.jd.smart.activity.gateaway;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.gateaway.BamSuc;
import com.jd.smart.model.gateaway.BatchActiveModel;
import com.jd.smart.model.gateaway.GetDeviceModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ActiveResponseHandler extends TextResponseHandler {
    final AddDoorContactUI activity;
    final GetDeviceModel model;

    ActiveResponseHandler(AddDoorContactUI activity, GetDeviceModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void onFailure(int paramInt, Header[] paramArrayOfHeader,
                          String paramString, Throwable paramThrowable) {

        Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {

        // Parsing runs only when ApiResponseHandler accepts the reply; otherwise this method does
        // nothing more.
        boolean isSuccess = ApiResponseHandler.handleApiResult(activity, responseString);
        if (isSuccess) {

            JdLog.logAndPersist("door", "active=" + responseString);
            try {
                JSONObject obj = new JSONObject(responseString);
                String result = obj.getString("result");
                // result is read as a string and parsed again, so it must hold a JSON object with
                // both success_list and fail_list. A missing key throws JSONException before
                // subDevices is assigned, so subDevices keeps its old value.
                String success_list = new JSONObject(result).getString("success_list");
                String fail_list = new JSONObject(result).getString("fail_list");
                Gson gson = new Gson();
                TypeToken<ArrayList<BamSuc>> token = new SuccessListTypeToken2(this);
                // subDevices is written before the fail list is checked, so it holds the success
                // list even when a failure ends the flow.
                activity.subDevices = gson.fromJson(success_list, token.getType());
                TypeToken<ArrayList<BatchActiveModel>> failListToken = new FailListTypeToken(this);
                List<BatchActiveModel> list = gson.fromJson(fail_list, failListToken.getType());
                // Failures take priority and only the first entry is checked. For example, a
                // fail_list of [{"error_code":"2042"}, ...] opens repeat bind with that entry even
                // when success_list is non-empty.
                if ((list != null) && !list.isEmpty()) {
                    if (list.get(0).getError_code().equals("1005") || list.get(0).getError_code().equals("2042")) {
                        activity.openRepeatBind(list.get(0));
                    } else {
                        JDBaseActivity.showToast(list.get(0).getError_msg());
                    }
                } else if (activity.subDevices != null && !activity.subDevices.isEmpty()) {
                    activity.sendAddSubDevice(model);
                } else {
                    Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
