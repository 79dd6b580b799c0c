/*
 * Handles the HTTP reply to saving a device's new name. onStart and onFinish bracket the request
 * with the loading indicator. onSuccess binds the device through BindManager and checks the API
 * result. It then stores the edited name, and either closes the screen or, in scan mode, asks
 * whether to keep adding devices or goes straight to navigateAfterSave. navigateAfterSave ends the
 * save flow, opens the video player or model detail page depending on the activity's hint, and
 * removes any Step21Activity left on the activity stack.
 */
package com.jd.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.adddevice.Step21Activity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.bind.BindManager;
import com.jd.smart.view.CustomerToast;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Saves the renamed device name. On success, navigates to the model detail or video screen.
 * 保存设备重命名结果
 */
class DeviceEditSaveHandler extends TextResponseHandler {
    /**
     * Edit activity whose fields (hint, deviceId, feedId, scanMode, nameEdit) drive both the reply
     * handling and the navigation.
     */
    final DeviceDataEditActivity activity;
    /**
     * Name given at construction; this is what gets bound and put into the detail page model, not
     * the text read back from nameEdit.
     */
    final String deviceName;
    String emptyText = "";

    DeviceEditSaveHandler(DeviceDataEditActivity a, String name) {
        this.activity = a;
        this.deviceName = name;
    }

    /**
     * Shared by the no-pending-devices path and the prompt's cancel button; finishSaving runs
     * first in both cases.
     */
    void navigateAfterSave() {
        activity.finishSaving();
        // An empty hint selects the video player page, which gets only the feed id; any other hint
        // builds the model detail page from the stored device JSON.
        if ("".equals(activity.hint)) {
            Intent intent = new Intent();
            intent.setClass(activity.activity, VideoPlayerActivity.class);
            intent.putExtra("feed_id", activity.feedId);
            activity.startPage(intent);
        } else {
            Intent intent = new Intent(activity.activity, ModelDetailActivity.class);
            DevDetailModel cvm = new DevDetailModel();
            try {
                // activity.deviceId is parsed as JSON whose "result" member holds device, product
                // and H5 data; any exception here, such as a null device or product, is caught, no
                // page opens, but the step screen below is still closed.
                JSONObject json = new JSONObject(activity.deviceId);
                Result result = new Gson().fromJson(json.optString("result"), Result.class);
                cvm.setDevice_name(deviceName);
                // The page type is "native" only when the result carries no H5 data; otherwise it
                // is an empty string.
                cvm.setDevice_page_type(result.getH5() == null ? "native" : "");
                cvm.setStatus(result.getDevice().getStatus());
                intent.putExtra("list_model", cvm);
                intent.putExtra("url", result.getProduct().getP_img_url());
                intent.putExtra("feed_id", activity.feedId);
                activity.startPage(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Close the add-device step screen if it is still on the stack
        Activity activity_forTS = ActivityStackManager.getInstance().findActivity(Step21Activity.class);
        // findActivity may return null once the step screen is gone; the activity is removed from
        // the manager before finish so the stack no longer lists it.
        if (activity_forTS != null) {
            ActivityStackManager.getInstance().removeActivity(activity_forTS);
            activity_forTS.finish();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
        CustomerToast.makeText(activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading is shown after super.onStart and hidden in onFinish before super.onFinish.
        JDBaseActivity.showLoading(activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        JdLog.logDebug("", "response=" + response);
        // Binding runs before the API result is checked, so it happens on every successful HTTP
        // reply whatever the result code.
        BindManager.bindDevice(activity.activity, activity.deviceId, deviceName);
        // handleApiResult gates the rest of the method; when it returns false, no field, screen or
        // navigation changes.
        if (ApiResponseHandler.handleApiResult(activity, response)) {
            // The activity's deviceName is taken from the text field at reply time.
            activity.deviceName = activity.nameEdit.getText().toString();
            // Only scan mode leads to analytics and navigation; outside it the edit screen just
            // finishes.
            if (activity.scanMode) {
                MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506253|7");
                // notAddCount comes from the launching intent and defaults to 0; a count above
                // zero shows the prompt, otherwise navigation happens at once.
                if (activity.getIntent().getIntExtra("notAddCount", 0) > 0) {
                    PromptDialog dialog = new PromptDialog(activity.activity, R.style.jdPromptDialog);
                    dialog.message = "您还有待添加设备，是否继续添加？";
                    // The cancel button goes on to navigation, while the confirm button only ends
                    // the saving flow.
                    dialog.setCancelListener(new ContinueAddClickListener(this));
                    dialog.setConfirmListener(new CancelAddClickListener(this));
                    dialog.show();
                    dialog.getConfirmView().setTextColor(Color.parseColor(""));
                    dialog.setConfirmText("");
                    dialog.setCancelText("");
                } else
                    navigateAfterSave();
            } else
                activity.finish();
        }
    }
}
