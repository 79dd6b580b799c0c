/*
 * Runs one command string through JDLink on a background thread, then reads the JSON reply back on
 * the UI thread. Code "0" moves the row on to the adapter's activateDevice; any other code resets
 * the row and passes code and message to showAddResult. The command is the first execute argument.
 */
package com.jd.smart.activity.gateaway;

import android.os.AsyncTask;
import android.view.View;

import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.gateaway.GetDeviceModel;

import org.json.JSONObject;

class CmdExecTask extends AsyncTask<String, Void, String> {
    final DeviceAddAdapter fragment;
    final GetDeviceModel model;
    final DeviceAddAdapter.DeviceAddViewHolder holder;

    CmdExecTask(DeviceAddAdapter deviceAddAdapter,
                GetDeviceModel model,
                DeviceAddAdapter.DeviceAddViewHolder holder) {
        this.fragment = deviceAddAdapter;
        this.model = model;
        this.holder = holder;
    }

    /**
     * An Error from JDLink is logged and reported as a native crash, while any other Throwable is
     * only logged. In both cases the result stays null.
     */
    protected String execCmd(String... params) {
        String result = null;
        try {
            result = JDLink.getInstance().CmdExec(params[0]);
        } catch (Error e) {
            JdLog.logThrowable(e);
            JdLog.logDefault("so  crash");
            JDLink.reportNativeCrash(e);
        } catch (Throwable e) {
            JdLog.logThrowable(e);
        }
        return result;
    }

    protected void handleResult(String result) {
        try {
            // A null result throws here and is caught below, which restores the add button.
            JSONObject object = new JSONObject(result);
            // Both code and msg must be present: a reply with code "0" but no msg throws and ends
            // in the reset path, not activation.
            String code = object.getString("code");
            String msg = object.getString("msg");

            if (code.equals("0")) {
                this.fragment.activateDevice(model, holder);
            } else {
                holder.progress.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.VISIBLE);
                this.fragment.showAddResult(code, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.progress.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);
        }
    }

    protected void updateProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     * doInBackground runs off the UI thread and onPostExecute runs on it, which is why views are
     * touched only in handleResult.
     */
    protected String doInBackground(String... params) {
        return execCmd(params);
    }

    protected void onPostExecute(String result) {
        handleResult(result);
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onProgressUpdate(Void... values) {
        updateProgress(values);
    }
}
