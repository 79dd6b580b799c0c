package com.jd.smart.activity.msg_center;

import android.view.View;
import android.widget.CheckBox;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

 /**
  * Saves one prompt toggle. On failure or a refused save the checkbox is set back to the opposite
  * of the requested state.
  */
 class PromptToggleSaveHandler extends TextResponseHandler {
    final PromptSettingActivity activity;
    final boolean enabled;
    final View view;

    PromptToggleSaveHandler(PromptSettingActivity promptSettingActivity, View view, boolean enabled) {
        this.activity = promptSettingActivity;
        this.view = view;
        this.enabled = enabled;
    }

    @Override
    public void onFailure(int i, Header[] headerArr, String str, Throwable th) {
        // The view must be a CheckBox. Its change listener is off while it is set back, so the
        // revert is not saved again (and failing too, set back again, without end).
        CheckBox checkBox = (CheckBox) this.view;
        checkBox.setOnCheckedChangeListener(null);
        if (this.enabled) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
        checkBox.setOnCheckedChangeListener(new PromptSwitchChangeListener(this.activity));
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(this.activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(this.activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int i, Header[] headerArr, String str) {
        JdLog.logVerbose("onSuccess", str);
        if (!ApiResponseHandler.handleApiResult(this.activity, str)) {
            onFailure(i, headerArr, str, null);
        }
    }
}
