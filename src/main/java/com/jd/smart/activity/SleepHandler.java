package com.jd.smart.activity;

import android.os.Handler;
import android.os.Message;

import com.jd.smart.model.health.HealthDeviceModel;

/**
 * Message 100 acts on the device currently selected in the gallery: shows its fragment by deviceId
 * and connects over BLE by deviceId_ble.
 */
class SleepHandler
  extends Handler
{
  final SleepActivity activity;
  
  SleepHandler(SleepActivity paramSleepActivity)
  {
    this.activity = paramSleepActivity;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 100: 
      {
        // With no selection, getSelectedItemPosition returns -1; the adapter must hold an item at
        // that position.
        HealthDeviceModel localHealthDeviceModel = this.activity.deviceAdapter.getItem(this.activity.deviceGallery.getSelectedItemPosition());
        this.activity.switchFragment(localHealthDeviceModel.deviceId);
        this.activity.connectDevice(localHealthDeviceModel.deviceId_ble);
        break;
      }
    default: 
      break;
    }
  }
}
