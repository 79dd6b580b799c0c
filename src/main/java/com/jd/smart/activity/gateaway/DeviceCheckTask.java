/*
 * Checks on a background thread that the device answering a JDLink command is the one shown in a
 * DeviceAddAdapter row, then continues on the main thread. doInBackground runs the command and
 * onPostExecute parses the JSON reply. Only a code "0" reply whose productuuid and mac both match
 * the model leads to bindSubDevices with the device list and row holder. Every other outcome
 * resets the row to show the add icon instead of progress, and a non-zero code is also handed to
 * showAddResult.
 */
package com.jd.smart.activity.gateaway;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.gateaway.GetDeviceModel;

import java.util.ArrayList;

import org.json.JSONObject;

class DeviceCheckTask extends AsyncTask {
    final DeviceAddAdapter fragment;
    final GetDeviceModel model;
    final ArrayList deviceList;
    final DeviceAddAdapter.DeviceAddViewHolder holder;

    DeviceCheckTask(DeviceAddAdapter fragment, GetDeviceModel model, ArrayList deviceList, DeviceAddAdapter.DeviceAddViewHolder holder) {
        this.fragment = fragment;
        this.model = model;
        this.deviceList = deviceList;
        this.holder = holder;
    }

    /**
     * Returns null instead of throwing when the native call fails. Errors are also reported
     * through JDLink.reportNativeCrash, while other Throwables are only logged.
     */
    protected String runCommand(String... params) {
        String result = null;
        try {
            result = JDLink.getInstance().CmdExec(params[0]);
        } catch (Error e) {
            JdLog.logThrowable(e);
            JdLog.logDefault("so  crash");
            JDLink.reportNativeCrash(e);
        } catch (Throwable t) {
            JdLog.logThrowable(t);
        }
        return result;
    }

    protected void handleResult(String result) {
        try {
            // A null result from runCommand makes this parse throw, which lands in the catch and
            // shows the 添加失败 (add failed) toast.
            JSONObject obj = new JSONObject(result);
            String code = obj.getString("code");
            if (code.equals("0")) {
                String uuid = obj.getString("productuuid");
                String mac = obj.getString("mac");
                // Both fields must match. For example, the same uuid with a different mac still
                // aborts, so a different device is not bound to this row.
                if (!uuid.equals(model.getProductuuid()) || !mac.equals(model.getMac())) {
                    holder.progress.setVisibility(View.GONE);
                    holder.addIcon.setVisibility(View.VISIBLE);
                    Toast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The row's progress view is left visible here, and the holder is passed on to
                // bindSubDevices.
                fragment.bindSubDevices(model, deviceList, holder);
            } else {
                holder.progress.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.VISIBLE);
                fragment.showAddResult(code, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.progress.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);
            Toast.makeText(fragment.activity, "添加失败", Toast.LENGTH_SHORT).show();
        }
    }

    //onProgressUpdate与onPostExecute运行在主线程中，可以直接更新UI.
    protected void updateProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // execute(String) on the raw task hands an Object[]: its one element is the command
        return runCommand((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object obj) {
        // The raw AsyncTask passes the String from doInBackground as an Object, so this cast also
        // holds when the result is null.
        handleResult((String) obj);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Void[]) values);
    }
}
