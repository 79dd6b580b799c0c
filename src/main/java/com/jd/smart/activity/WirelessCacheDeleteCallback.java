/*
 * Callback for a cache delete request, built on OnCommonCallback. Each outcome (error text,
 * failure message or success) is only written to the default log, with no UI change.
 */
package com.jd.smart.activity;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.model.FailResult;

import com.jd.smart.log.JdLog;

final class WirelessCacheDeleteCallback
  implements OnCommonCallback
{
  @Override
  public void onError(String paramString)
  {
    JdLog.logDefault("删除无线缓存onError->" + paramString);
  }
  
  @Override
  public void onFail(FailResult paramFailResult)
  {
    JdLog.logDefault("删除无线缓存onFail->" + paramFailResult.getMessage());
  }
  
  @Override
  public void onSuccess()
  {
    JdLog.logDefault("删除无线缓存成功！");
  }
}
