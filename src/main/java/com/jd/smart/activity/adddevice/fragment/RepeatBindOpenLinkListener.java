/*
 * Click handler for a RepeatBindFragment prompt. It dismisses the dialog first, then starts an
 * ACTION_VIEW intent from the fragment, so the system chooses an app to open the parsed URI.
 */
package com.jd.smart.activity.adddevice.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jd.smart.activity.PromptDialog;

class RepeatBindOpenLinkListener implements View.OnClickListener {

  final  RepeatBindFragment fragment;
  final  PromptDialog dialog;

  RepeatBindOpenLinkListener(com.jd.smart.activity.adddevice.fragment.RepeatBindFragment fragment, PromptDialog dialog) {
    this.fragment = fragment;
    this.dialog = dialog;
  }

  @Override public void onClick(View v) {
    dialog.dismiss();
    Intent linkIntent = new Intent(Intent.ACTION_VIEW,
            Uri.parse(""));
    fragment.startActivity(linkIntent);
  }
}
