/*
 * Sends a user-info request for the current session and caches the returned avatar URL in
 * preferences. requestUser fills a TBoUserInfo from UserSession's pin and aid, attaches a
 * listener, and hands the task to the shared HttpTaskExecutor. Only onSuccess changes state;
 * exceptions and raw results are just logged.
 */
package com.jd.mobiledd.sdk.http;

import android.text.TextUtils;

import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoUserInfo;
import com.jd.mobiledd.sdk.message.iep.receive.IepUserInfo;
import com.jd.mobiledd.sdk.utils.Logger2;
import com.jd.mobiledd.sdk.utils.PreferenceStore;

public class RequestUserInfo {
    public static final String TAG = RequestUserInfo.class.getName();

    /**
     * Shared instance created lazily by getInst; nothing in this class resets it.
     */
    public static RequestUserInfo inst;

    public static RequestUserInfo getInst() {
        if (inst == null) {
            synchronized (RequestUserInfo.class) {
                if (inst == null) {
                    inst = new RequestUserInfo();
                }
            }
        }
        return inst;
    }

    /**
     * 请求用户信息
     */
    public void requestUser() {
        // The response class passed here matches the listener's IepUserInfo type parameter.
        TBoUserInfo tBoUserInfo = new TBoUserInfo(IepUserInfo.class);
        final String requestPin = UserSession.getInstance().pin;
        try {

            tBoUserInfo._pin_ = UserSession.getInstance().pin;
            // The session aid is sent as the request token, and the session pin is set as both
            // _pin_ and pin.
            tBoUserInfo._token_ = UserSession.getInstance().aid;
            tBoUserInfo.appId = "YOUR_APP_ID";
            tBoUserInfo.pin = UserSession.getInstance().pin;

            tBoUserInfo.setOnEventListener(
                new HttpTaskRunner.OnEventListener<IepUserInfo>() {  //接口返回
                    @Override
                    public void onException(Exception e) {
                        Logger2.e(TAG, "RequestUserInfo.onException: ", e);
                    }

                    @Override
                    public void onResult(int responseCode, String responseContent, String description) {
                        Logger2.d(TAG, "RequestUserInfo.onResult, responseCode:" + responseCode + ", responseContent:" + responseContent + ", description:" + description);
                    }

                    @Override
                    public void onSuccess(IepUserInfo userInfo) {
                        Logger2.d(TAG, "RequestUserInfo.onSuccess(): userInfo: " + userInfo);
                        // A missing result or an empty avatar leaves any avatar already stored for
                        // this pin unchanged rather than clearing it.
                        if (userInfo != null && userInfo.result != null && !TextUtils.isEmpty(userInfo.result.avatar)) {
                            // The key is suffixed with the pin so several accounts on one device
                            // keep separate avatars. The pin captured at request time is used, so a
                            // session switch mid-request keeps the avatar under the requesting pin.
                            PreferenceStore.getInstance().putString("m_user_avatar" + requestPin, userInfo.result.avatar);
                        }
                    }
                });
            // Any exception while building or submitting the request is swallowed here, including
            // a RejectedExecutionException that execute rethrows after a failed retry. Callers
            // therefore cannot tell whether the request was sent.
            HttpTaskExecutor.getInstance().execute(tBoUserInfo);
        } catch (Exception e) {
        }
    }
}
