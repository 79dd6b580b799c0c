/*
 * Shows a toast for a numeric add-result code on the activity: 1 means the device was already
 * added, 3 means the alarm box has reached its maximum number of devices, and codes 2 and 4 also
 * toast. Any other number falls through silently.
 */
package com.jd.smart.activity.gateaway;

import android.text.TextUtils;
import android.widget.Toast;

class AddResultRunnable implements Runnable {
    final AddDoorContactUI activity;
    final String code;

    AddResultRunnable(AddDoorContactUI activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void run() {
        // An empty or null code shows nothing. A non-numeric code makes Integer.parseInt throw
        // NumberFormatException out of run.
        if (!TextUtils.isEmpty(code)) {
            switch (Integer.parseInt(code)) {
                case 1:
                    Toast.makeText(activity, "此设备已添加", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(activity, "您的报警盒子已达到最大添加数，不能再添加新设备", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
