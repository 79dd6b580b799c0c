package com.jd.smart.activity;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.jd.smart.JDApplication;
import com.jd.smart.model.dev.DevFunction;

/**
 * Loads the stored function settings of the connected band off the main thread, then shows them
 * on the band function screen. Without an address the band last connected is used.
 */
class SyncFunctionTask extends AsyncTask<String, Void, DevFunction> {
    final SportDevFunctionActivity activity;

    SyncFunctionTask(SportDevFunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected DevFunction doInBackground(String... params) {
        String address = params.length > 0 ? params[0] : null;
        if (TextUtils.isEmpty(address)) {
            address = JDApplication.getInstance().getUserPin();
        }
        DevFunction function = activity.functionStore.getFunction(address);
        function.macAddress = address;
        return function;
    }

    @Override
    protected void onPostExecute(DevFunction function) {
        if (activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(activity.connectionId)) {
            activity.connectionId = function.macAddress;
        }
        activity.devFunction = function;
        activity.showFunction();
    }
}
