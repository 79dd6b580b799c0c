/*
 * Fetches the treadmill BLE commands for TreadmillTaskFragment. The result field of an accepted
 * response is parsed by the fragment into bleCommands, which are then sent at once. Loading is
 * shown on start and hidden on finish. Every callback except onFailure first checks that the
 * activity is not finishing.
 */
package com.jd.smart.fragment.health;

import android.widget.Toast;

import com.jd.smart.JDBaseFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class TreadmillTaskLoadHandler extends TextResponseHandler {
    final TreadmillTaskFragment fragment;

    TreadmillTaskLoadHandler(TreadmillTaskFragment f) {
        this.fragment = f;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped for a finishing activity, so no loading dialog appears on a closing screen.
        if (!fragment.activity.isFinishing()) {
            JdLog.logAndPersist(fragment.className, "");
            JDBaseFragment.showLoading(fragment.activity);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (!fragment.activity.isFinishing()) {
            JdLog.logAndPersist(fragment.className, "");
            JDBaseFragment.hideLoading(fragment.activity);
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        if (!fragment.activity.isFinishing()) {
            JdLog.logAndPersist(fragment.className, "" + content);
            if (ApiResponseHandler.handleApiResult(fragment.activity, content)) {
                try {
                    JSONObject obj = new JSONObject(content);
                    String _data = obj.getString("result");
                    // parseBleCommands has to fill fragment.bleCommands before sendCommands reads
                    // that field, so these two calls must stay in this order.
                    fragment.parseBleCommands(_data);
                    fragment.sendCommands(fragment.bleCommands);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        JdLog.logAndPersist(fragment.className, "" + content);
        Toast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
    }
}
