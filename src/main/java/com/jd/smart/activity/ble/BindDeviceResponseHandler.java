/*
 * Handles the server reply to a bind request made from BleListActivity. On success it either asks
 * the user to confirm a rebind or opens the health screen that matches the device type. onStart
 * and onFinish show and hide the loading indicator around the request. The productUuid and
 * deviceId fields are read by the confirm-rebind listener, so a confirmed rebind repeats the
 * request for the same device.
 */
package com.jd.smart.activity.ble;

import android.content.Intent;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.BloodPressureActivity;
import com.jd.smart.activity.BloodSugarActivity;
import com.jd.smart.activity.BodyFatActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.SleepActivity;
import com.jd.smart.activity.SportsActivity;
import com.jd.smart.activity.TreadmillActivity;
import com.jd.smart.fragment.health.OwnerMsgChecker;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BindDeviceResponseHandler extends TextResponseHandler {

    final BleListActivity activity;
    final String deviceId;
    final String productUuid;

    BindDeviceResponseHandler(BleListActivity activity, String productUuid, String deviceId) {
        this.activity = activity;
        this.productUuid = productUuid;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        activity.logView.append("绑定失败\n");
        MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|24");
        MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|26");
        if (JdLog.consoleEnabled) {
            Toast.makeText(activity.activity, "getDeviceType 失败== " + s + ",throwable == " + throwable, Toast.LENGTH_SHORT).show();
        }
        JdLog.logAndPersist("BluetoothLeService2", "getDeviceType 失败== " + s + ",throwable == " + throwable);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(activity);
        activity.logView.append("绑定。。。\n");

    }

    @Override
    public void onSuccess(int i, Header[] headers, String s) {
        MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|23");
        MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|25");
        JdLog.logAndPersist("URL_BLUETOOTH_ACTIVE_AND_BIND--->", s);
        if (ApiResponseHandler.handleApiResult(activity, s)) {
            MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|27");
            activity.logView.append("绑定成功\n");
            try {
                JSONObject obj = new JSONObject(s);
                // The result field holds JSON as a string, so it is parsed a second time. A
                // missing result or malformed text throws JSONException, which is caught below and
                // leaves the screen unchanged.
                JSONObject resultObject = new JSONObject(obj.getString("result"));
                String currentUser = resultObject.optString("currentUser");
                final String deviceIdBle = resultObject.optString("deviceId_ble");
                // This local deviceId comes from the server reply and shadows the field. The
                // intent carries this value, while a rebind uses the field passed to the
                // constructor.
                final String deviceId = resultObject.optString("deviceId");
                String healthType = resultObject.optString("healthType");
                // Only the literal string "false" brings up the rebind prompt. optString gives an
                // empty string when currentUser is absent, and that case falls to the else branch.
                if (currentUser.equals("false")) {
                    activity.currentPromptDialog = new PromptDialog(activity, R.style.jdPromptDialog);
                    activity.currentPromptDialog.title = "提示";
                    activity.currentPromptDialog.message = "您的设备当前用户跟上次绑定用户不一致，是否继续？";
                    // Both listeners receive this handler so they can reach the dialog, the
                    // activity and the stored ids.
                    activity.currentPromptDialog.setConfirmListener(new ConfirmRebindClickListener(this));
                    activity.currentPromptDialog.setCancelListener(new CancelRebindClickListener(this));
                    activity.currentPromptDialog.show();
                } else {
                    if (healthType != null) {
                        Intent intent = new Intent();
                        // The checks run in order and mix equals with contains, so the first match
                        // wins. For example, "sport_run" contains "sport" and opens
                        // SportsActivity, and "bloodPressureX" still opens BloodPressureActivity.
                        if (healthType.equals("sleep")) {
                            intent.setClass(activity, SleepActivity.class);
                        } else if (healthType.contains("sport")) {
                            intent.setClass(activity, SportsActivity.class);
                        } else if (healthType.contains("run")) {
                            // The run type only shows an upgrade toast, and returning here skips
                            // starting the intent and leaving this screen.
                            intent.setClass(activity, TreadmillActivity.class);
                            CustomerToast.makeText(activity.activity, "此版暂不支持该功能，请升级APP", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (healthType.equals("bloodSugar")) {
                            intent.setClass(activity, BloodSugarActivity.class);
                        } else if (healthType.equals("physique")) {
                            intent.setClass(activity, BodyFatActivity.class);
                            intent.putExtra("showAlert", true);
                        } else if (healthType.contains("bloodPressure")) {
                            intent.setClass(activity, BloodPressureActivity.class);
                        }
                        // Both server ids and the constructor's product UUID go along as extras
                        // for the target screen.
                        intent.putExtra("deviceId_ble", deviceIdBle);
                        intent.putExtra("deviceId", deviceId);
                        intent.putExtra("product_uuid", productUuid);
                        // The intent goes to OwnerMsgChecker instead of being started here, and
                        // this list screen is then closed through back handling.
                        OwnerMsgChecker.checkOwnerInfoThenStart(activity.activity, intent);

                        activity.onBackPressed();


                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A bind the server rejected only records the failure event and shows a toast; the log
            // view is not updated on this path.
            MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|28");
            Toast.makeText(activity, "绑定失败", Toast.LENGTH_SHORT).show();
        }
    }
}
