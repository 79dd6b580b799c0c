package com.jd.smart.activity;

import android.text.TextUtils;

import com.jd.smart.R;

/**
 * Chooses the confirmation message for deleting the device.
 * Empty message → unbind immediately.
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
            msg = "";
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
