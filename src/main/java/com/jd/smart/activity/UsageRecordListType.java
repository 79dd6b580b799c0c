/*
 * Gson TypeToken capturing List<URModel>; its getType() gives Gson the element type for lists of
 * URModel.
 */
package com.jd.smart.activity;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.URModel;

import java.util.List;

class UsageRecordListType
  extends TypeToken<List<URModel>>
{
  final UsageRecordUI usageRecordUI;
  
  UsageRecordListType(UsageRecordUI paramUsageRecordUI)
  {
    this.usageRecordUI = paramUsageRecordUI;
  }
}
