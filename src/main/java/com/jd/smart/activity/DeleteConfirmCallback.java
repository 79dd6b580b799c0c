package com.jd.smart.activity;

import android.text.TextUtils;

import com.jd.smart.R;

/**
 * Chooses the confirmation message for deleting the device: timed tasks left on it, a share, or
 * a main or sub device. Confirming unbinds; with no message it unbinds at once.
 */
class DeleteConfirmCallback implements DeviceSettingActivity.ShareResultListener {
    final DeleteDeviceClickListener ownerHandler;

    DeleteConfirmCallback(DeleteDeviceClickListener h) {
        this.ownerHandler = h;
    }

    @Override
    public void onResult(boolean flag) {
        String msg = "";
        if (flag)
            msg = "\u60a8\u7684\u8bbe\u5907\u5c1a\u6709\u5b9a\u65f6\u4efb\u52a1\uff0c\u5efa\u8bae\u6e05\u9664\u5b9a\u65f6\u4efb\u52a1\u540e\u518d\u5220\u9664\u8bbe\u5907";
        if (ownerHandler.activity.shareCount > 0) {
            msg = "设备已分享，是否确认要删除设备";
        }
        if (ownerHandler.activity.mainSubType == 2) {
            msg = "删除设备后，将无法控制设备";
        } else if (ownerHandler.activity.mainSubType == 1) {
            if (ownerHandler.activity.isShared != 1) {
                msg = "删除设备后，也将取消家人的共享";
            } else {
                msg = "删除设备后，该设备下关联的子设备将一并删除";
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            PromptDialog dialog = new PromptDialog(ownerHandler.activity.activity, R.style.jdPromptDialog);
            dialog.title = msg;
            dialog.show();
            dialog.setConfirmListener(new DeleteConfirmClickListener(this, dialog));
        } else
            ownerHandler.activity.unbindDeviceForce(ownerHandler.activity.feedId, "0");
    }
}
