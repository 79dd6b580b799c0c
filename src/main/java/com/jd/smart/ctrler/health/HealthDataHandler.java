/*
 * Handles the response to the health summary request posted by HealthServiceCtrler.loadHealthData
 * and writes each metric into the controller's value views. onStart shows the controller's loading
 * view only while its loading flag is true, and onFinish clears that flag and hides the view, so
 * after the first finished request later ones show no spinner unless something sets the flag
 * again. onSuccess parses the nested result object and fills the sugar, sports, blood pressure and
 * body fat views directly. For sleep it starts a second request through owner.loadSleepData, and
 * SleepDetailHandler fills the sleep value later. Each view's tag is set to a device id, which the
 * controller's onClick reads.
 */
package com.jd.smart.ctrler.health;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.BloodDataInfo;
import com.jd.smart.model.health.BloodPressureDataInfo;
import com.jd.smart.model.health.BodyFatDataInfo;
import com.jd.smart.model.health.SleepDataInfo;
import com.jd.smart.model.health.SportDataInfo;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

class HealthDataHandler extends TextResponseHandler {

    final HealthServiceCtrler owner;

    HealthDataHandler(HealthServiceCtrler owner) {
        this.owner = owner;
    }
    
    @Override
    public void onFailure(int statusCode, Header[] headers,
            String responseString, Throwable throwable) {
        // A failed request only shows a short toast; the views keep whatever values they had.
        Toast.makeText(owner.context, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Clearing the flag here makes onStart skip the loading view for later requests from the
        // same controller.
        owner.loading = false;
        owner.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (owner.loading) {
            owner.loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, 
            String responseString) {
        
        // The raw response is logged and persisted before any parsing, so it is kept even when
        // parsing later fails.
        JdLog.logAndPersist("TabServiceFragment", responseString);
        // handleApiResult judges success from the response body; when it returns false nothing is
        // parsed and every view keeps its old value.
        boolean codeSuccess = 
            ApiResponseHandler.handleApiResult(owner.context, responseString);
        try {
            if (codeSuccess) {
                JSONObject jsonObject = new JSONObject(responseString);
                // getString returns the result value as text whether it arrives as an object or as
                // a string, which is why it is parsed again on the next line.
                String result = jsonObject.getString("result");

                jsonObject = new JSONObject(result);
                // getString throws when a key is missing, so a response lacking any of these four
                // sections jumps to the catch before any view is touched; blood pressure uses
                // optString, so a missing section yields an empty string instead.
                String bloodsugarInfo = jsonObject.getString("blood_dataInfo");
                String sleep_dataInfo = jsonObject.getString("sleep_dataInfo");
                String sport_dataInfo = jsonObject.getString("sport_dataInfo");
                String body_fat_dataInfo = jsonObject
                    .getString("body_fat_dataInfo");
                String blood_pressure_dataInfo = jsonObject
                    .optString("blood_pressure_dataInfo");
                Gson gson = new Gson();
                BloodDataInfo bloodInfo = gson.fromJson(bloodsugarInfo,
                    new BloodDataTypeToken(this).getType());
                // The device id goes on the value view's tag so onClick can pass it to the detail
                // screen.
                owner.bloodSugarValue.setTag(bloodInfo.getDeviceId());
                // An empty glucose value is shown as 0 instead of blank text.
                owner.bloodSugarValue.setText(TextUtils.isEmpty(bloodInfo
                    .getGlucose_value()) ? "0" : bloodInfo.getGlucose_value());

                SleepDataInfo sleepInfo = gson.fromJson(sleep_dataInfo,
                    new SleepDataTypeToken(this).getType());
                
                // fromJson can return null here, so the sleep request is sent only when a sleep
                // model exists.
                if (sleepInfo != null) {
                    // Formatting the current time as yyyy-MM-dd and parsing it back cuts it to
                    // local midnight; at 15:30 the value becomes 00:00 of the same day, so
                    // loadSleepData asks for 18:00 the previous day through 12:00 today.
                    String currentDate = DateUtils.formatMillis("yyyy-MM-dd",
                        System.currentTimeMillis());
                    long value = DateUtils.parseDate("yyyy-MM-dd", 
                            currentDate).getTime();
                    owner.loadSleepData(value, sleepInfo.deviceId);
                }
                // With no sleep model the tag is null, and onClick then passes a null deviceId
                // extra.
                owner.sleepValue.setTag(sleepInfo == null ? null : sleepInfo.getDeviceId());

                SportDataInfo data = gson.fromJson(sport_dataInfo,
                    new SportDataTypeToken(this)
                        .getType());
                owner.sportsValue.setTag(data.getDeviceId());
                // An empty daily step total is shown as 0.
                owner.sportsValue.setText(TextUtils
                    .isEmpty(data.getSport_steps_day_total()) ? "0"
                    : data.getSport_steps_day_total());
                
                BloodPressureDataInfo pressureData;
                // For an empty blood pressure section a fresh BloodPressureDataInfo is used
                // instead of parsing, so the view text comes from that model's default values.
                if (!TextUtils.isEmpty(blood_pressure_dataInfo)) {
                    pressureData = gson.fromJson(blood_pressure_dataInfo,
                            new BloodPressureDataTypeToken(this)
                                    .getType());
                } else {
                    pressureData = new BloodPressureDataInfo();
                }
                owner.bloodPressureValue.setTag(pressureData.getDeviceId());
                // The text joins low and high with a dash; low 80 and high 120 give 80-120.
                owner.bloodPressureValue.setText(pressureData
                        .getLow_pressure()
                        + "-"
                        + pressureData.getHigh_pressure());
                BodyFatDataInfo bodyFatData = gson.fromJson(body_fat_dataInfo,
                        new BodyFatDataTypeToken(this).getType());
                owner.bodyFatValue.setTag(bodyFatData.getDeviceId());
                // An empty weight is shown as 0.
                owner.bodyFatValue.setText(TextUtils.isEmpty(bodyFatData
                    .getWeight()) ? "0" : bodyFatData.getWeight());
            }
        } catch (Exception e) {
            // Any exception lands here, including a JSON error or a null model from Gson; views
            // updated before the failure keep their new values and a short toast is shown.
            e.printStackTrace();
            Toast.makeText(owner.context, "", Toast.LENGTH_SHORT)
            .show();
        }
    }
}
