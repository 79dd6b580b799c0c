/*
 * Response handler for the request that clears UsageRecordUI's usage records. It shows the loading
 * view on start and hides it on finish. On an API success it logs a fixed analytics event and
 * empties the record list and adapter. On failure it does nothing, so the list stays as it was.
 */
package com.jd.smart.activity;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;

class ClearRecordsResponseHandler extends TextResponseHandler {
    final UsageRecordUI activity;

    ClearRecordsResponseHandler(UsageRecordUI activity) {
        this.activity = activity;
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(this.activity);
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(this.activity);
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logVerbose("onSuccess", responseString);
        if (ApiResponseHandler.isApiSuccess(this.activity, responseString)) {
            MobJaAgentProxy.onEvent(this.activity.activity, "weilian_201607053|73");
            // Clearing the shared list in place and handing that same list to the adapter keeps
            // activity and adapter on one list, so a later page load appends to the now empty
            // list.
            this.activity.records.clear();
            this.activity.adapter.setList(this.activity.records);
            this.activity.adapter.notifyDataSetChanged();
        }
    }
}
