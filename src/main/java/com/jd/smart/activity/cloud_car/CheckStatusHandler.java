/*
 * Handles the car check response for CheckStatusActivity and shows the loading indicator while the
 * request runs. On failure it shows the device prompt view in place of the list. On success, once
 * ApiResponseHandler.handleApiResult accepts the body, it parses
 * result.diagnostic_report.resp_data into the activity's systemMsgs and hands them to the adapter.
 * It then shows the first entry of diagnostic_score.resp_data as score text. Finally it rebuilds
 * carNums with one CarNum per system message, read from diagnostic_details under that message's
 * id.
 */
package com.jd.smart.activity.cloud_car;

import android.text.Html;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.model.car.CarNum;
import com.jd.smart.model.car.CarSystemMsg;
import com.jd.smart.model.car.CheckResult;
import com.jd.smart.model.car.Diagnostic;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class CheckStatusHandler extends TextResponseHandler {
    final CheckStatusActivity activity;

    CheckStatusHandler(CheckStatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        activity.devicePromptView.setVisibility(View.VISIBLE);
        activity.listView.setVisibility(View.GONE);
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Log.v("success", responseString);
        // Everything below runs only when handleApiResult returns true; otherwise nothing is
        // parsed and carNums keeps its old contents.
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            Gson gson = new Gson();

            // A JSONException anywhere in this block stops the rest of it. For example, a missing
            // diagnostic_score leaves the system list already shown but sets no score text, and
            // the detail loop below still runs.
            try {
                String jsonResult = new JSONObject(responseString).getString("result");
                JSONObject resultObject = new JSONObject(jsonResult);
                String str = resultObject.getString("diagnostic_report");
                JSONObject reportObject = new JSONObject(str);
                String carSystemMsg = reportObject.getString("resp_data");
                Type type = new CarSystemMsgListType(this).getType();
                activity.systemMsgs = gson.fromJson(carSystemMsg,
                        type);
                activity.adapter.setCarSystemList(activity.systemMsgs);
                activity.adapter.notifyDataSetChanged();
                String scoreStr = resultObject.getString("diagnostic_score");
                JSONObject jScoreObject = new JSONObject(scoreStr);
                String scoreDataStr = jScoreObject.getString("resp_data");

                Type colType = new CheckResultListType(this).getType();
                List<CheckResult> checkResults = gson.fromJson(scoreDataStr, colType);
                // Only the first CheckResult is read, so the list must hold at least one entry.
                activity.scoreView.setText(checkResults.get(0).getScore());
                activity.circleDesView.setText(checkResults.get(0).getDesc());
                // This replaces the description set on the line before, so the view ends up
                // showing the score as colored HTML inside the fixed label.
                activity.circleDesView.setText(Html.fromHtml("当前车况<font color='#7048c0'>" + checkResults.get(0).getScore() + "</font>分"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Collect the diagnostic details of every car system
            activity.carNums.clear();
            // carNums was cleared above even if parsing failed, and the loop does nothing when
            // systemMsgs is null. The whole response is parsed again for each message. A message
            // whose id has no key in diagnostic_details is dropped by the catch, so carNums can
            // end up shorter than systemMsgs.
            for (int i = 0; activity.systemMsgs != null && i < activity.systemMsgs.size(); i++) {
                try {
                    String jsonResult = new JSONObject(responseString).getString("result");
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    String str = jsonObject.getString("diagnostic_details");
                    JSONObject detailsObject = new JSONObject(str);
                    String diagnosticStr = detailsObject.getString(activity.systemMsgs.get(i).getId());
                    JSONObject diagnosticObject = new JSONObject(diagnosticStr);

                    String carSystemMsg = diagnosticObject.getString("resp_data");
                    Type type = new DiagnosticListType(this).getType();
                    List<Diagnostic> diagnosticList = gson.fromJson(carSystemMsg, type);
                    CarNum carNum = new CarNum();
                    carNum.setList(diagnosticList);
                    // The system id is stored in resp_status, which ties each CarNum back to its
                    // CarSystemMsg.
                    carNum.setResp_status(activity.systemMsgs.get(i).getId());
                    activity.carNums.add(carNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
