/*
 * Decides how device deletion goes on once the timed-task check answers. It picks a prompt text
 * from the owning activity's shareCount, mainSubType and isShared fields. If some text applies, it
 * shows a confirmation dialog whose confirm button, a DeleteDialogOkListener, does the unbind.
 * Otherwise it unbinds straight away with flag "0".
 */
package com.jd.smart.activity;

import android.text.TextUtils;

import com.jd.smart.R;

class DeleteDialogCallback implements DeviceSettingActivityV3.ResultCallback {

    final DeleteDeviceClickListener2 owner;

    DeleteDialogCallback(DeleteDeviceClickListener2 listener) {
        owner = listener;
    }

    @Override
    public void onResult(boolean isTaskActive) {
        String text = "";

        if (isTaskActive) {
            text = "";
        }

        // The checks run in order and later assignments win, so a mainSubType of 1 or 2 replaces
        // the shared-device text. For example, shareCount 3 with mainSubType 2 shows the
        // mainSubType 2 text.
        if (owner.activity.shareCount > 0) {
            text = "\u8bbe\u5907\u5df2\u5206\u4eab\uff0c\u662f\u5426\u786e\u8ba4\u8981\u5220\u9664\u8bbe\u5907";
        }
        if (owner.activity.mainSubType == 2) {
            text = "\u5220\u9664\u8bbe\u5907\u540e\uff0c\u5c06\u65e0\u6cd5\u63a7\u5236\u8bbe\u5907";
        } else if (owner.activity.mainSubType == 1) {
            // For mainSubType 1, an isShared of exactly 1 selects one text; every other value,
            // including 0, selects the other.
            if (owner.activity.isShared != 1) {
                text = "\u5220\u9664\u8bbe\u5907\u540e\uff0c\u4e5f\u5c06\u53d6\u6d88\u5bb6\u4eba\u7684\u5171\u4eab";
            } else {
                text = "\u5220\u9664\u8bbe\u5907\u540e\uff0c\u8be5\u8bbe\u5907\u4e0b\u5173\u8054\u7684\u5b50\u8bbe\u5907\u5c06\u4e00\u5e76\u5220\u9664";
            }
        }

        // An empty text means neither the share count nor the subtype matched, so the unbind
        // proceeds without asking.
        if (!TextUtils.isEmpty(text)) {
            final PromptDialog promptDialog = new PromptDialog(owner.activity.activity, R.style.jdPromptDialog);
            promptDialog.title = text;
            promptDialog.show();
            // The confirm listener is attached after show(). Both the dialog path and the direct
            // path end in the same unbind call with flag "0".
            promptDialog.setConfirmListener(new DeleteDialogOkListener(this, promptDialog));
        } else {
            this.owner.activity.unbindDevice(this.owner.activity.feedId, "0");
        }
    }
}
