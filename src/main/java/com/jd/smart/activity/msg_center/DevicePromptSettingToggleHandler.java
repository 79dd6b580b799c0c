package com.jd.smart.activity.msg_center;

import android.widget.CheckBox;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

/**
 * Saves one toggle; checked is the state sent, so a failure can undo it.
 */
class DevicePromptSettingToggleHandler extends TextResponseHandler {
    final DevicePromptSettingActivity activity;
    final boolean checked;
    /** The box tapped for this save; a box tapped later takes the activity's field. */
    final CheckBox checkBox;

    DevicePromptSettingToggleHandler(DevicePromptSettingActivity activity, boolean checked) {
        this.activity = activity;
        this.checked = checked;
        this.checkBox = activity.checkBox;
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable e) {
        // 操作失败时取消勾选: the box is set back to the state before the tap, with its change
        // listener off, so the set-back is not saved again.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(!checked);
        checkBox.setOnCheckedChangeListener(new DevicePromptSettingCheckListener(activity));
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int status, Header[] headers, String content) {
        // The box keeps the state the user set only when the backend saved it; a refusal undoes it.
        JdLog.logVerbose("onSuccess", content);
        if (!ApiResponseHandler.handleApiResult(activity, content)) {
            onFailure(status, headers, content, null);
        }
    }
}
