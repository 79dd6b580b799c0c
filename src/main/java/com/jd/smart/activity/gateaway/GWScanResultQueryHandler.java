/*
 * Handles the batch-activate response for the scan screen and sorts its scan results. It reads
 * result.success_list into BamSuc entries, then rebuilds unaddedDevices from scanResults. A device
 * is kept if it has an empty feed id, or if its feed id matches a success entry; either way its
 * parent MAC must equal the gateway's MAC. The screen's lists are refreshed when either list is
 * non-empty. The loading indicator is shown from start to finish of the request.
 */
package com.jd.smart.activity.gateaway;

import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.gateaway.BamSuc;
import com.jd.smart.model.gateaway.GetDeviceModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class GWScanResultQueryHandler extends TextResponseHandler {
    final GWScanResultUI scanUi;

    GWScanResultQueryHandler(GWScanResultUI ui) {
        this.scanUi = ui;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        Toast.makeText(this.scanUi, "", Toast.LENGTH_SHORT).show();
        // The failure body is persisted in the log under the screen's page name.
        JdLog.logAndPersist(this.scanUi.pageName, content);
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(this.scanUi);
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(this.scanUi);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        if (ApiResponseHandler.handleApiResult(this.scanUi, content)) {
            JdLog.logAndPersist("door", "active=" + content);
            try {
                JSONObject jsonObject = new JSONObject(content);
                // The result value is read as a string and parsed again; getString returns the
                // nested object's JSON text, so both forms work.
                String result = jsonObject.getString("result");
                JSONObject resultObject = new JSONObject(result);
                String successList = resultObject.getString("success_list");
                List<BamSuc> bamSucList = new Gson().fromJson(successList, new BamSucListToken(this).getType());
                // Clearing first means the list always reflects only this response, never a
                // previous one.
                if (!this.scanUi.unaddedDevices.isEmpty()) {
                    this.scanUi.unaddedDevices.clear();
                }
                for (GetDeviceModel d : this.scanUi.scanResults) {
                    // An empty feed id with this gateway as parent counts as a device not yet
                    // added, with no need to check the success list.
                    boolean hasAdd = d.getFeedid().equals("") && d.getParentmac().equals(this.scanUi.gateMsg.getDevicePara().getMac());
                    if (hasAdd) {
                        this.scanUi.unaddedDevices.add(d);
                    } else if (bamSucList != null && !bamSucList.isEmpty()) {
                        // Each matching success entry adds the device again, so two entries with
                        // the same feed id put the device in the list twice.
                        for (BamSuc b : bamSucList) {
                            if (!TextUtils.isEmpty(b.getFeed_id()) && b.getFeed_id().equals(d.getFeedid()) && d.getParentmac().equals(this.scanUi.gateMsg.getDevicePara().getMac())) {
                                this.scanUi.unaddedDevices.add(d);
                            }
                        }
                    }
                }
                // The refresh runs only if at least one of the two lists has entries; if both are
                // empty the views are left as they were.
                if (!this.scanUi.addedDevices.isEmpty() || !this.scanUi.unaddedDevices.isEmpty()) {
                    this.scanUi.refreshLists();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
