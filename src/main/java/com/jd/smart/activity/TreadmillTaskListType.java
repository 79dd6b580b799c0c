/*
 * Gson TypeToken capturing List<TreadmillTask>; TreadmillTaskCallback.onSuccess passes its
 * getType() to fromJson to get typed tasks.
 */
package com.jd.smart.activity;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.treadmill.TreadmillTask;

import java.util.List;

class TreadmillTaskListType
  extends TypeToken<List<TreadmillTask>>
{
  final TreadmillTaskCallback callback;
  
  TreadmillTaskListType(TreadmillTaskCallback paramTreadmillTaskCallback)
  {
    this.callback = paramTreadmillTaskCallback;
  }
}
