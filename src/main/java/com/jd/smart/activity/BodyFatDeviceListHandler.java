/*
 * Handles the response to the health-device list request for the body fat screen. onStart and
 * onFinish show and hide the activity's loading view, skipped once the activity is finishing.
 * onSuccess parses the JSON "result" field into a device list when handleApiResult accepts the
 * body. It then either shows the no-device view or fills the gallery adapter and reselects the
 * activity's current deviceId. Failures are only logged.
 */
package com.jd.smart.activity;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.HealthDeviceModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BodyFatDeviceListHandler extends TextResponseHandler {
    final BodyFatActivity activity;

    BodyFatDeviceListHandler(BodyFatActivity activity) {
        this.activity = activity;
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logAndPersist(this.activity.className, "\u5931\u8d25=" + responseString);
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFinish() {
        super.onFinish();
        if (!this.activity.isFinishing()) {
            JdLog.logAndPersist(this.activity.className, "\u5b8c\u6210=");
            JDBaseFragmentActivty.hideLoading(this.activity.activity);
        }
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onStart() {
        super.onStart();
        if (!this.activity.isFinishing()) {
            JdLog.logAndPersist(this.activity.className, "\u5f00\u59cb");
            JDBaseFragmentActivty.showLoading(this.activity.activity);
        }
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (!this.activity.isFinishing()) {
            JdLog.logAndPersist(this.activity.className, responseString);
            // When handleApiResult returns false, nothing in the UI changes, but the success log
            // at the end of this block still runs.
            if (ApiResponseHandler.handleApiResult(this.activity.activity, responseString)) {
                try {
                    JSONObject jObj = new JSONObject(responseString);
                    // The device array arrives as the string value of "result" and is parsed again
                    // by Gson below; a missing key throws JSONException, which is caught and
                    // printed.
                    String resultStr = jObj.getString("result");
                    List<HealthDeviceModel> list = (List) new Gson().fromJson(resultStr, new BodyFatDeviceListToken(this).getType());
                    // A null or empty list clears the fragment by passing an empty id and reveals
                    // the none_device view.
                    if (list == null || list.size() <= 0) {
                        this.activity.switchFragment("");
                        this.activity.findViewById(R.id.none_device).setVisibility(View.VISIBLE);
                    } else {
                        // The adapter gets the new list before selection, so the index chosen
                        // below refers to positions in this list.
                        this.activity.deviceAdapter.setList(list);
                        this.activity.deviceAdapter.notifyDataSetChanged();
                        // Select the previously chosen device, or the first one if it is gone
                        int selectedIndex = 0;
                        int i = 0;
                        while (true) {
                            if (i >= list.size()) {
                                break;
                            } else if (TextUtils.isEmpty(list.get(i).deviceId) || !list.get(i).deviceId.equals(this.activity.deviceId)) {
                                i++;
                            } else {
                                selectedIndex = i;
                                break;
                            }
                        }
                        this.activity.deviceGallery.setSelection(selectedIndex);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JdLog.logAndPersist(ApiUrls.listUserHealthDeviceUrl, "\u6210\u529f" + responseString);
        }
    }
}
