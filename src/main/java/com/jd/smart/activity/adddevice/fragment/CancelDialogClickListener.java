/*
 * Click handler for a BindHistoryFragment dialog; a click cancels the dialog passed in, which also
 * fires any cancel listener set on it.
 */
package com.jd.smart.activity.adddevice.fragment;

import android.app.Dialog;
import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {
  final BindHistoryFragment fragment;
  final Dialog dialog;

  CancelDialogClickListener(BindHistoryFragment fragment, Dialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    dialog.cancel();
  }
}
