package com.jd.smart.fragment;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.BloodDataInfo;
import com.jd.smart.model.health.BloodPressureDataInfo;
import com.jd.smart.model.health.BodyFatDataInfo;
import com.jd.smart.model.health.SleepDataInfo;
import com.jd.smart.model.health.SportDataInfo;
import com.jd.smart.model.health.treadmill.TreadmillDataInfo;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Fills the health tab from the health summary: the sport and treadmill rings, the device grid,
 * and asks for the sleep record of the sleep device.
 */
class HealthDataCallback extends TextResponseHandler {
    final TabHealthFragment fragment;

    HealthDataCallback(TabHealthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (fragment.getActivity() == null || !fragment.isAdded()) {
            return;
        }
        JdLog.logAndPersist("TabHealthFragment", responseString);
        if (!ApiResponseHandler.handleApiResult(fragment.getActivity(), responseString)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(new JSONObject(responseString).getString("result"));
            Gson gson = new Gson();
            BloodDataInfo blood = parse(gson, result, "blood_dataInfo", BloodDataInfo.class);
            SleepDataInfo sleep = parse(gson, result, "sleep_dataInfo", SleepDataInfo.class);
            SportDataInfo sport = parse(gson, result, "sport_dataInfo", SportDataInfo.class);
            BodyFatDataInfo bodyFat = parse(gson, result, "body_fat_dataInfo", BodyFatDataInfo.class);
            BloodPressureDataInfo pressure = parse(gson, result, "blood_pressure_dataInfo", BloodPressureDataInfo.class);
            TreadmillDataInfo treadmill = parse(gson, result, "run_dataInfo", TreadmillDataInfo.class);

            fragment.showSportData(sport);
            fragment.showTreadmillData(treadmill);
            fragment.healthAdapter.setList(TabHealthFragment.buildHealthModels(
                    blood != null ? blood : new BloodDataInfo(),
                    sleep != null ? sleep : new SleepDataInfo(),
                    bodyFat != null ? bodyFat : new BodyFatDataInfo(),
                    pressure != null ? pressure : new BloodPressureDataInfo()));
            fragment.healthAdapter.notifyDataSetChanged();
            if (sleep != null && !TextUtils.isEmpty(sleep.getDeviceId())) {
                // last night: around today's local midnight, as the sleep screen asks
                fragment.requestDeviceRecord(DateUtils.parseDate("yyyy-MM-dd",
                        DateUtils.formatMillis("yyyy-MM-dd", System.currentTimeMillis())).getTime(), sleep.getDeviceId());
            }
            fragment.firstLoad = false;
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    private static <T> T parse(Gson gson, JSONObject result, String key, Class<T> type) {
        String json = result.optString(key);
        if (TextUtils.isEmpty(json) || "null".equals(json)) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logAndPersist("TabHealthFragment", "health data failed: " + responseString);
    }
}
