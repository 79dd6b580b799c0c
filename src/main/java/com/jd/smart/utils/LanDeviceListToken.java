/*
 * Captures the generic type ArrayList<LanDevice> so Gson can read a JSON list into LanDevice
 * objects.
 */
package com.jd.smart.utils;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.dev.LanDevice;

import java.util.ArrayList;

class LanDeviceListToken extends TypeToken<ArrayList<LanDevice>> {

  LanDeviceListToken(LanDeviceUtil paramLanDeviceUtil) {
  }
}
