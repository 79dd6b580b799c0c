/*
 * Shows a loading indicator on the given activity when a request starts, and on finish hides it
 * and reports an event through RemoteAssistanceManager. The response body is ignored by both
 * result callbacks. The event's user id comes from the cached uid JSON that UidResponseHandler
 * stores under the same preference file and key.
 */
package com.jd.smart.activity;

import android.app.Activity;

import com.zalnolio.smartsdk.RemoteAssistanceManager;
import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.DeviceUtils;
import com.jd.smart.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

final class AnalyticsResponseHandler extends TextResponseHandler {

    final Activity activity;

    AnalyticsResponseHandler(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(int responseCode, Header[] headers, String responseString) {
        
    }
    
    @Override
    public void onFailure(int responseCode, Header[] headers, String responseString, Throwable throwable) {
        
    }
    
    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseFragmentActivty.hideLoading(activity);
        // "Android" is the fallback uid. It is kept when the cached JSON is absent, fails to parse
        // or has no "uid" field. The default "{}" parses to an empty object, so optString returns
        // this fallback. Any parse error is only logged, so the event is still sent.
        String uId = "Android";
        try {
            JSONObject idJson = new JSONObject(PreferenceUtil.getValue(JDApplication.getInstance(), "pref_user_cache", "jd_uid_json", "{}"));
            uId = idJson.optString("uid", "Android");
        } catch (Throwable e) {
            JdLog.logThrowable(e);
        }
        Map<String, String> extendMap = new HashMap<String,String>();
        extendMap.put("company", "示例科技");
        extendMap.put("device_id", DeviceUtils.getDeviceId());
        RemoteAssistanceManager.getInstance().sendEvent(uId, "", extendMap);
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseFragmentActivty.showLoading(activity);
    }

}
