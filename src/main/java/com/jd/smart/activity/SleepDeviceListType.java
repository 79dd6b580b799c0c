package com.jd.smart.activity;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.HealthDeviceModel;

import java.util.List;

/**
 * TypeToken that keeps the generic type List<HealthDeviceModel> for Gson; the callback field is
 * not read.
 */
class SleepDeviceListType
  extends TypeToken<List<HealthDeviceModel>>
{
  final SleepDataCallback callback;
  
  SleepDeviceListType(SleepDataCallback paramSleepDataCallback)
  {
    this.callback = paramSleepDataCallback;
  }
}
