/*
 * Confirms the gateway choice dialog: a click cancels the dialog, then opens ModelDetailActivity
 * for the first ChooseGWModel in the list whose isChecked flag is set.
 */
package com.jd.smart.activity.adddevice.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.gateaway.util.ChooseGWModel;

import java.util.List;

class GatewaySelectClickListener implements View.OnClickListener {
  final BindHistoryFragment fragment;
  final Dialog dialog;
  final List gateways;

  GatewaySelectClickListener(BindHistoryFragment fragment, Dialog dialog, List gateways) {
    this.fragment = fragment;
    this.dialog = dialog;
    this.gateways = gateways;
  }

  @Override public void onClick(View v) {
    dialog.cancel();
    // The break stops at the first checked entry, so only one detail page opens; if no entry is
    // checked, the dialog just closes.
    for (Object gatway : gateways) {
      ChooseGWModel gw = (ChooseGWModel) gatway;
      if (gw.isChecked) {
        Intent intent = new Intent(fragment.getActivity(), ModelDetailActivity.class);
        intent.putExtra("feed_id", gw.getFeed_id());
        fragment.startActivity(intent);
        break;
      }
    }
  }
}
