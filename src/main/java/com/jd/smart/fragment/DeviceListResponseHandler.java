/*
 * Handles the reply to the device list request for TabDeviceFragment. On success it checks the API
 * envelope and sets the scene button background by whether the result array is empty. It then
 * parses the result into DeviceModel objects, caches them, hands them to the fragment and marks
 * each device's LAN status from LanDeviceCache. On failure it flags a lost network and redraws the
 * list. onFinish stamps lastUpdateTime, completes the pull-to-refresh and hides the loading view
 * while the fragment still has an activity.
 */
package com.jd.smart.fragment;

import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.MainFragmentActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.dev.DeviceModel;
import com.jd.smart.utils.AesKeyUtil;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.JsonParser;
import com.jd.smart.utils.JsonUtil;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.LanDeviceCache;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

class DeviceListResponseHandler extends TextResponseHandler {
    final TabDeviceFragment fragment;
    /**
     * Only the failure path reads this; when true, a toast is shown there.
     */
    final boolean showToast;

    DeviceListResponseHandler(TabDeviceFragment fragment, boolean showToast) {
        this.fragment = fragment;
        this.showToast = showToast;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
        // The flag is set only when no network is available; a failure with a working network
        // leaves it as it was, and only onSuccess clears it.
        if (!NetworkUtils.isNetworkAvailable(fragment.activity)) {
            fragment.networkDisconnected = true;
        }
        // Redraws the list after networkDisconnected may have changed.
        fragment.homeAdapter.notifyDataSetChanged();
        if (showToast) CustomerToast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // getActivity() is null once the fragment is detached; all UI work is skipped then.
        if (fragment.getActivity() != null) {
            fragment.lastUpdateTime = System.currentTimeMillis();
            // Passes the elapsed refresh time. For example, refreshTime 1000 and lastUpdateTime
            // 3500 give 2500 ms.
            fragment.listView.onRefreshComplete(fragment.lastUpdateTime - fragment.refreshTime);
            JDBaseFragment.hideLoading(fragment.getActivity());
            // The cast requires the host activity to be a MainFragmentActivity.
            MainFragmentActivity.onDeviceListLoaded((MainFragmentActivity) fragment.getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("getDeviceList", responseString);
        // Cleared before the envelope check, so any HTTP success ends the offline state even when
        // the API itself reports failure.
        fragment.networkDisconnected = false;
        try {
            // When the envelope is not successful, nothing past the log and the flag reset
            // happens.
            if (ApiResponseHandler.isApiSuccess(JDApplication.getInstance(), responseString)) {
                // getString throws when result is missing; the catch below then only logs.
                String result = new JSONObject(responseString).getString("result");
                // An empty result array picks the know_smart background, and a non-empty one the
                // regular scene background, on whichever button matches isNight.
                if (JsonUtil.isEmpty(new JSONObject(responseString).optJSONArray("result"))) {
                    if (fragment.isNight) {
                        fragment.nightSceneButton.setBackgroundResource(R.drawable.know_smart);
                    } else {
                        fragment.sceneButton.setBackgroundResource(R.drawable.know_smart);
                    }
                } else {
                    if (fragment.isNight) {
                        fragment.nightSceneButton.setBackgroundResource(R.drawable.intelligent_scene_button_background);
                    } else {
                        fragment.sceneButton.setBackgroundResource(R.drawable.intelligent_scene_button_background);
                    }
                }

                // DeviceListToken supplies the generic list type that Gson needs to build
                // DeviceModel elements.
                ArrayList<DeviceModel> models = fragment.gson.fromJson(result, new DeviceListToken(this).getType());
                String custom = PreferenceUtil.getValue(JDApplication.getInstance(),
                        "pref_user",
                        "pin", "");
                // Cache the list under a key derived from the request URL and the user pin
                JsonParser.saveObject(fragment.getActivity(), models, AesKeyUtil.encrypt("https://gateway.devices.example/f/service/listAllUserDevices" + custom));
                // The LAN loop below walks fragment.devices, not models, so it sees whatever
                // updateDeviceList left there.
                fragment.updateDeviceList(models);
                for (DevDetailModel model : fragment.devices) {
                    // Reset to 0 first, so a device no longer found in LanDeviceCache loses an
                    // earlier status of 1.
                    model.setLanStatus(0);
                    if (LanDeviceCache.findConnectedDevice(model.getFeed_id()) != null) {
                        model.setLanStatus(1);
                    }
                }
                fragment.homeAdapter.notifyDataSetChanged();
                if (fragment.loadDevicesTask != null) {
                    // The task is marked finished only after a successful, fully parsed reply.
                    fragment.loadDevicesTask.setFinished(true);
                }
            }
        } catch (Exception e) {
            // Any exception stops the update at the failing step; changes made before it, such as
            // the button background, stay.
            e.printStackTrace();
            JdLog.logAndPersist("getDeviceList", "");
        }
    }
}
