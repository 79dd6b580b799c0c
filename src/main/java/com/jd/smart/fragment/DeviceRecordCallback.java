package com.jd.smart.fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.HealthModel;
import com.jd.smart.model.health.SleepDetailInfo;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.NumberUtils;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.List;

/**
 * Puts the sleep record around the requested time on the sleep card of the health tab: the
 * minutes slept and the end of the last night.
 */
class DeviceRecordCallback extends TextResponseHandler {
    final TabHealthFragment fragment;

    DeviceRecordCallback(TabHealthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (fragment.getActivity() == null || !fragment.isAdded()
                || !ApiResponseHandler.isApiSuccess(fragment.getActivity(), responseString)) {
            return;
        }
        try {
            String result = new JSONObject(responseString).optString("result");
            List<SleepDetailInfo> records = new Gson().fromJson(result, new TypeToken<List<SleepDetailInfo>>() {
            }.getType());
            if (records == null || records.isEmpty()) {
                return;
            }
            int minutes = 0;
            String end = null;
            for (SleepDetailInfo record : records) {
                minutes += (int) NumberUtils.parseNumber(record.sleep_total_minutes);
                end = record.sleep_end_time;
            }
            List<HealthModel> models = fragment.healthAdapter.getList();
            if (models != null) {
                for (HealthModel model : models) {
                    if ("2".equals(model.getType())) {
                        model.setValue(String.valueOf(minutes));
                        model.setTime(end);
                    }
                }
                fragment.healthAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logAndPersist("TabHealthFragment", "sleep record failed: " + responseString);
    }
}
