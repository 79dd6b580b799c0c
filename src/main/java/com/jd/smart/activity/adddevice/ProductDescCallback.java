package com.jd.smart.activity.adddevice;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.add.AddStep;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The product's help pages per configuration method ("onekeyconfig", "softAp", each a list of
 * pages); with them or without them (a failed request) the step pages are then laid out.
 */
class ProductDescCallback extends TextResponseHandler {
    final AddDeviceActivity activity;

    ProductDescCallback(AddDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        try {
            JSONObject result = new JSONObject(response).optJSONObject("result");
            if (result != null) {
                Gson gson = new Gson();
                for (Iterator<String> it = result.keys(); it.hasNext(); ) {
                    String method = it.next();
                    ArrayList<AddStep> steps = gson.fromJson(result.optString(method, "[]"), new AddStepTypeToken(this).getType());
                    if (steps != null && !steps.isEmpty()) {
                        activity.addStepsMap.put(method, steps);
                    }
                }
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        JdLog.logAndPersist("AddDeviceActivity", "no help pages: " + statusCode);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (activity.isFinishing()) {
            return;
        }
        activity.addHelpSteps();
        activity.addDefaultSteps();
    }
}
