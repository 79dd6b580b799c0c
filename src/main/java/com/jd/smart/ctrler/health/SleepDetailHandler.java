/*
 * Handles the sleep detail response requested by HealthServiceCtrler.loadSleepData. It parses the
 * result list, merges the entries through SleepItemFragment.mergeSleepDetails and shows the deep
 * sleep time in hours, with at most one decimal, in the controller's sleep view. Request failures
 * and unsuccessful API results leave the view unchanged.
 */
package com.jd.smart.ctrler.health;

import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.fragment.health.SleepItemFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.model.health.SleepDetailInfo;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.view.CustomerToast;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

class SleepDetailHandler extends TextResponseHandler {

    final HealthServiceCtrler owner;

    SleepDetailHandler(HealthServiceCtrler owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            String responseString, Throwable throwable) {
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // If handleApiResult reports failure the method returns early and the sleep view keeps its
        // text.
        boolean codeSuccess = ApiResponseHandler.handleApiResult(
                owner.context, responseString);
        if (!codeSuccess) {
            return;
        }

        try {
            Gson gson = new Gson();
            JSONObject json = new JSONObject(responseString);
            String _json = json.getString("result");
            ArrayList<SleepDetailInfo> data = gson.fromJson(_json, 
                    new SleepDetailListTypeToken(this).getType());
            // mergeSleepDetails combines the parsed entries into one detail; a null result is
            // handled below.
            SleepDetailInfo allDetail = SleepItemFragment.mergeSleepDetails(data);
            ArrayList<SleepDetailInfo> lines = new ArrayList<SleepDetailInfo>();
            if (allDetail != null) {
                lines.add(allDetail);
            }

            // The list is empty exactly when the merge returned null; a placeholder with the
            // current end time and 0 deep minutes is then used, so the view shows 0.
            if (lines == null || lines.size() <= 0) {
                allDetail = new SleepDetailInfo();
                allDetail.sleep_end_time = DateUtils.formatMillis(
                        "yyyy-MM-dd'T'HH:mm:ssZ", System.currentTimeMillis());
                allDetail.sleep_deep_minutes = "0";
            }

            // The default-locale number format keeps at most one decimal; 130 minutes gives
            // 2.1666… hours, shown as 2.2, with the locale's decimal sign.
            NumberFormat numberFormat = NumberFormat.getNumberInstance();  
            numberFormat.setMaximumFractionDigits(1);  
            owner.sleepValue.setText(numberFormat.format((Double
                    .parseDouble(allDetail.sleep_deep_minutes) / 60)));

        } catch (Exception e) {
            // Any exception, such as a missing result key or a non-numeric sleep_deep_minutes,
            // shows a short toast and leaves the sleep view unchanged.
            CustomerToast.makeText(owner.context, "", Toast.LENGTH_SHORT).show();
        }
    }
}
