/*
 * Click handler for the cache-clear prompt in SystemSettingActivity. It clears the cache, confirms
 * with a short toast and sets the cache size label to its empty-cache text. Then it reports an
 * event through MobJaAgentProxy and dismisses the dialog.
 */
package com.jd.smart.activity;

import android.view.View;
import android.widget.Toast;

import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.jd.smart.view.CustomerToast;

class CacheClearClickListener
  implements View.OnClickListener
{
  final SystemSettingActivity activity;
  final PromptDialog dialog;
  
  CacheClearClickListener(SystemSettingActivity paramSystemSettingActivity, PromptDialog paramPromptDialog)
  {
    this.activity = paramSystemSettingActivity;
    this.dialog = paramPromptDialog;
  }
  
  @Override
  public void onClick(View paramView)
  {
    SystemSettingActivity.clearCache();
    CustomerToast.makeText(this.activity, "缓存清理成功", Toast.LENGTH_SHORT).show();
    this.activity.cacheSizeView.setText("暂无缓存");
    MobJaAgentProxy.onEvent(this.activity, "weilian_201607054|9");
    this.dialog.dismiss();
  }
}
