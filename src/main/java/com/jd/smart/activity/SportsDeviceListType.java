/*
 * Gson TypeToken capturing List<HealthDeviceModel>; SportsDeviceListCallback.onSuccess passes its
 * getType() to fromJson to get typed device items.
 */
package com.jd.smart.activity;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.HealthDeviceModel;

import java.util.List;

class SportsDeviceListType
  extends TypeToken<List<HealthDeviceModel>>
{
  final SportsDeviceListCallback callback;
  
  SportsDeviceListType(SportsDeviceListCallback paramSportsDeviceListCallback)
  {
    this.callback = paramSportsDeviceListCallback;
  }
}
