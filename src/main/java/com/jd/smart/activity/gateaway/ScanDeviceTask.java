/*
 * Runs a JDLink scan command in the background, then searches the returned device array for the
 * entry whose feedid equals the activity's feedId. The first match is handed to sendLanCommand.
 * runScan sends handler message 1 from the worker thread to start loading. Every path that does
 * not find the device shows 未发现设备,请重试 (device not found, please retry) and sends message 2. The
 * match path sends no message 2 here.
 */
package com.jd.smart.activity.gateaway;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.gateaway.GetDeviceModel;

import java.util.List;

import org.json.JSONObject;

class ScanDeviceTask extends AsyncTask {
    final AddDoorContactUI activity;
    /**
     * Holds the start time of the command in milliseconds. handleScanResult turns it into the
     * elapsed time from command start to result handling.
     */
    long startTime = 0;

    ScanDeviceTask(AddDoorContactUI activity) {
        this.activity = activity;
    }

    protected String runScan(String... params) {
        // A local timer used only for the duration logged below. It is measured from before the
        // loading message and is separate from the startTime field.
        long startTme = System.currentTimeMillis();
        activity.handler.sendEmptyMessage(1);

        String result = null;

        try {
            startTime = System.currentTimeMillis();
            result = JDLink.getInstance().CmdExec(params[0]);
            JdLog.logAndPersist("door", "scan=" + result);
        } catch (Error e) {
            JdLog.logThrowable(e);
            JdLog.logDefault("so  crash");
            JDLink.reportNativeCrash(e);
        } catch (Throwable t) {
            JdLog.logThrowable(t);
        }
        // Logs the scan duration in milliseconds, for example 3200 for a 3.2-second command. It
        // logs even when the command failed.
        JdLog.logDefault("" + (System.currentTimeMillis() - startTme));
        return result;
    }

    protected void handleScanResult(String result) {
        // For example, a command started at t=1000 and handled at t=4500 leaves startTime at 3500.
        startTime = System.currentTimeMillis() - startTime;
        try {
            JSONObject obj = new JSONObject(result);
            String code = obj.getString("code");
            if (code.equals("0")) {
                String device = obj.getString("device");

                Gson gson = new Gson();
                // The device field is a JSON array string, decoded into GetDeviceModel entries
                // through DeviceListTypeToken.
                List<GetDeviceModel> deviceList = gson.fromJson(device, new DeviceListTypeToken(this).getType());
                if ((deviceList != null) && !deviceList.isEmpty()) {
                    boolean deviceFound = false;
                    for (GetDeviceModel getDeviceModel : deviceList) {
                        // feedId is the receiver of equals, so a null feedId on the activity
                        // throws and ends in the not-found catch. A null getFeedid simply does not
                        // match.
                        if (activity.feedId.equals(getDeviceModel.getFeedid())) {
                            deviceFound = true;
                            activity.sendLanCommand(getDeviceModel);
                            // Only the first matching device is used; later entries with the same
                            // feed id are ignored.
                            break;
                        }
                    }
                    if (!deviceFound) {
                        Toast.makeText(activity, "未发现设备,请重试", Toast.LENGTH_SHORT).show();
                        activity.handler.sendEmptyMessage(2);
                    }
                } else {
                    Toast.makeText(activity, "未发现设备,请重试", Toast.LENGTH_SHORT).show();
                    activity.handler.sendEmptyMessage(2);
                }
            } else {
                Toast.makeText(activity, "未发现设备,请重试", Toast.LENGTH_SHORT).show();
                activity.handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            // A null result from a failed native call also ends here, because parsing it throws.
            Toast.makeText(activity, "未发现设备,请重试", Toast.LENGTH_SHORT).show();
            activity.handler.sendEmptyMessage(2);
            JdLog.logThrowable(e);
        }
    }

    //onProgressUpdate与onPostExecute运行在主线程中，可以直接更新UI.
    protected void updateProgress(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // execute(String) on the raw task hands an Object[]: its one element is the command
        return runScan((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object obj) {
        handleScanResult((String) obj);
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
