/*
 * Runs UI work for BleDetailActivity, chosen by message.what. Code 1 marks a page load, 3 applies
 * button visibility from JSON, and 4 shows or hides the loading indicator. Code 404 sends a fixed
 * error response, and 5 and 6 forward arg1 and the string form of obj to sendBleCommand and
 * sendUserInfo. Other codes are ignored.
 */
package com.jd.smart.activity.ble;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.jd.smart.JDBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

class BleDetailHandler extends Handler {
    final BleDetailActivity activity;

    BleDetailHandler(BleDetailActivity bleDetailActivity) {
        super();
        activity = bleDetailActivity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 1:
                // firstPageFinished makes this block run only for a code-1 message that finds the
                // flag false; the URL check below runs on every code-1 message.
                if (!activity.firstPageFinished) {
                    activity.firstPageFinished = true;
                    // from now on the page hears of link changes (onBleChange)
                    activity.statusListening = true;
                    activity.onFirstPageFinished(activity.pageInitData);
                }

                // obj must be the loaded URL. The back and more buttons are shown only when it
                // equals h5Url or h5Url followed by "#"; other pages leave them as they are.
                if ((!message.obj.equals(activity.h5Url)) && (!message.obj.equals(activity.h5Url + "#"))
                        )
                    break;
                activity.leftButton.setVisibility(View.VISIBLE);
                activity.rightButton.setVisibility(View.VISIBLE);
                break;

            case 3:
                try {

                    JSONObject jsonObject = new JSONObject(message.obj.toString());
                    // Each key is optional and applied on its own. A value that getBoolean cannot
                    // read throws JSONException, which is printed and skips every key after it;
                    // for example, a bad showBack leaves showMore unapplied.
                    if(jsonObject.has("showBack")){
                        int visible = jsonObject.getBoolean("showBack") ? View.VISIBLE : View.GONE;
                        activity.leftButton.setVisibility(visible);}
                    if(jsonObject.has("showMore")){
                        int visible = jsonObject.getBoolean("showMore") ? View.VISIBLE : View.GONE;
                        activity.rightButton.setVisibility(visible);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case 4:
                // obj must be a Boolean: true shows the loading indicator and false hides it.
                if (((Boolean) message.obj).booleanValue()) {
                    JDBaseActivity.showLoading(activity.activity);
                } else {
                    JDBaseActivity.hideLoading(activity.activity);
                }
                break;

            case 404:
                // The error JSON is built with an empty first argument and a fixed message, then
                // sent back through sendResponse.
                String s = activity.buildErrorJson("", "\u63A7\u5236\u8D85\u65F6");
                activity.sendResponse(s);
                break;

            case 5:
                activity.sendBleCommand(message.arg1, message.obj.toString());
                break;

            case 6:
                activity.sendUserInfo(message.arg1, message.obj.toString());
                break;
            default:
                break;
        }
    }
}
