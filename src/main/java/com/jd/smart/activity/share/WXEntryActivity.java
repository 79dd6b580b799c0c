/*
 * Receives callbacks from the WeChat open SDK after a share. onCreate and onNewIntent each pass
 * the current intent to IWXAPI.handleIntent, which calls back onReq or onResp on this activity.
 * onResp finishes the activity on every path, with a toast for every result except auth denied.
 */
package com.jd.smart.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.log.JdLog;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends JDBaseActivity
  implements IWXAPIEventHandler
{
  public IWXAPI api;

  @Override
  public final void onReq(BaseReq req)
  {
    // Request types 3 and 4 are only logged; the empty case 4 falls out of the switch to the
    // second log line.
    switch (req.getType())
    {
    default:
      return;
    case 3:
      JdLog.logDebug("onReq", "COMMAND_GETMESSAGE_FROM_WX---------------");
      return;
    case 4:
    }
    JdLog.logDebug("onReq", "COMMAND_SHOWMESSAGE_FROM_WX---------------");
  }

  @Override
  public final void onResp(BaseResp resp)
  {
    // errCode 0 is success and -2 is user cancel. -4 falls out of the switch, then logs and
    // finishes without a toast. Any other code shows the failure toast.
    switch (resp.errCode)
    {
    default:
      Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
      finishWithAnimation();
      return;
    case 0:
      JdLog.logDebug("onResp", "ERR_OK---------------");
      Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
      finishWithAnimation();
      return;
    case -2:
      Toast.makeText(this, "分享已取消", Toast.LENGTH_LONG).show();
      JdLog.logDebug("onResp", "ERR_USER_CANCEL---------------");
      finishWithAnimation();
      return;
    case -4:
    }
    JdLog.logDebug("onResp", "ERR_AUTH_DENIED---------------");
    finishWithAnimation();
  }

  @Override
  protected void onCreate(Bundle bundle)
  {
    super.onCreate(bundle);
    this.api = WXAPIFactory.createWXAPI(this, "");
    this.api.registerApp("");
    this.api.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    // The new intent replaces the stored one, so getIntent() matches what was just handled when
    // the activity is reused.
    setIntent(intent);
    this.api.handleIntent(intent, this);
  }
}
