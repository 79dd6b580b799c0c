package com.jd.smart.activity;

import android.view.View;

/**
 * 链接无效的提示点确定后关闭商城页。
 */
class InvalidUrlDialogListener implements View.OnClickListener {
    final SmartShopActivity activity;
    final PromptDialog dialog;

    InvalidUrlDialogListener(SmartShopActivity activity, PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.exitPage();
    }
}
