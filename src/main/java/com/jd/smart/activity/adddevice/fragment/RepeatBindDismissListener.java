/*
 * Click handler for a RepeatBindFragment prompt; it only dismisses the PromptDialog given at
 * construction.
 */
package com.jd.smart.activity.adddevice.fragment;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class RepeatBindDismissListener implements View.OnClickListener {
  final RepeatBindFragment fragment;
  final PromptDialog dialog;

  RepeatBindDismissListener(RepeatBindFragment fragment, PromptDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    dialog.dismiss();
  }
}
