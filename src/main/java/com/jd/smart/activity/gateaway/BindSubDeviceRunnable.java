/*
 * Runs a JDLink command that binds a sub-device. On reply code "0" it posts PostBindRunnable to
 * the activity's handler, so batchActivate runs for the same model. Any other code goes to
 * refreshView together with the reply's msg. Handler message 1 shows loading at the start and
 * message 2 hides it at the end.
 */
package com.jd.smart.activity.gateaway;

import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.gateaway.GetDeviceModel;

import org.json.JSONObject;

class BindSubDeviceRunnable implements Runnable {
    final AddDoorContactUI activity;
    final String command;
    final GetDeviceModel model;

    BindSubDeviceRunnable(AddDoorContactUI activity, String command, GetDeviceModel model) {
        this.activity = activity;
        this.command = command;
        this.model = model;
    }

    @Override
    public void run() {
        try {
            activity.handler.sendEmptyMessage(1);
            String result = JDLink.getInstance().CmdExec(command);
            JdLog.logAndPersist("door", "subset" + result);
            JSONObject obj = new JSONObject(result);
            String code = obj.getString("code");
            String msg = obj.getString("msg");
            if (code.equals("0")) {
                activity.handler.post(new PostBindRunnable(this));
            } else {
                activity.refreshView(code, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent after the try, so loading is hidden even when the command or JSON parsing throws.
        activity.handler.sendEmptyMessage(2);

    }
}
