/*
 * Checks on a background thread that the device answering a JDLink command matches the activity's
 * subUuid and subMac; if it does, batchBind is called on the main thread. onPreExecute sends
 * handler message 1 to show loading, and handleResult ends by sending message 2 to hide it. A
 * non-zero reply code is passed to refreshView. A code "0" reply with a different uuid or mac does
 * nothing except hide loading.
 */
package com.jd.smart.activity.gateaway;

import android.os.AsyncTask;

import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;

import org.json.JSONObject;

class DoorCheckTask extends AsyncTask {
    final AddDoorContactUI activity;

    DoorCheckTask(AddDoorContactUI activity) {
        this.activity = activity;
    }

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
            JSONObject obj = new JSONObject(result);
            String code = obj.getString("code");
            if (code.equals("0")) {
                String uuid = obj.getString("productuuid");
                String mac = obj.getString("mac");
                // Unlike DeviceCheckTask, a mismatch here is silent: there is no toast and no
                // refresh.
                if (uuid.equals(activity.subUuid) && mac.equals(activity.subMac)) {
                    activity.batchBind();
                }
            } else {
                activity.refreshView(code, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try, so loading is hidden after parse errors and after a null result
        // from runCommand.
        activity.handler.sendEmptyMessage(2);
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
        handleResult((String) obj);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Sent from onPreExecute, so the indicator appears before the command starts on the worker
        // thread.
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateProgress((Void[]) values);
    }
}
