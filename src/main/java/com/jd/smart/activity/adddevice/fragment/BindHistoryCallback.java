/*
 * Handles the server reply to a bind-history request made by BindHistoryFragment. onStart shows a
 * loading indicator and onFinish hides it. onSuccess reads the gateways listed under
 * result.main_device and picks a path by their count: no gateways shows a prompt dialog, exactly
 * one opens ModelDetailActivity with its feed_id, and more than one hands the list back to the
 * fragment's choose dialog. A parse error is caught and printed, so the user then sees nothing
 * beyond the loading indicator going away.
 */
package com.jd.smart.activity.adddevice.fragment;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.gateaway.util.ChooseGWModel;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class BindHistoryCallback extends TextResponseHandler {
  final BindHistoryFragment bindHistoryFragment;

  BindHistoryCallback(BindHistoryFragment bindHistoryFragment) {
    this.bindHistoryFragment = bindHistoryFragment;
  }

  @Override public void onFailure(int statusCode, Header[] headers, String responseBody,
      Throwable e) {
    CustomerToast.makeText(this.bindHistoryFragment.getActivity(), "", 0).show();
  }

  @Override public void onFinish() {
    super.onFinish();
    JDBaseFragment.hideLoading(this.bindHistoryFragment.activity);
  }

  @Override public void onStart() {
    super.onStart();
    JDBaseFragment.showLoading(this.bindHistoryFragment.getActivity());
  }

  @Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
    JdLog.logAndPersist("BindHistoryFragment", responseString);
    // Parsing only runs when handleApiResult returns true; otherwise the reply is only logged.
    if (ApiResponseHandler.handleApiResult(this.bindHistoryFragment.getActivity(), responseString)) {
      try {
        String resultStr = null;
        JSONObject json = new JSONObject(responseString);
        // The "result" value is read as a string and parsed again, and its "main_device" value is
        // then parsed by Gson; a missing key at any level throws and lands in the catch below.
        resultStr = json.getString("result");
        String gw = new JSONObject(resultStr).getString("main_device");

        Gson gson = new Gson();
        List<ChooseGWModel> gws = (List<ChooseGWModel>) gson.fromJson(gw, new BindHistoryTypeToken(this).getType());
        // Both a null list (for example a JSON null) and an empty array take the prompt branch.
        if (gws == null || gws.isEmpty()) {
          // show dialog if bind nothing
          PromptDialog noGwDialog =
              new PromptDialog(this.bindHistoryFragment.getActivity(), R.style.jdPromptDialog);
          noGwDialog.message = "请先添加本设备的网关";
          noGwDialog.show();
          noGwDialog.setCancelText("");
          noGwDialog.setConfirmVisibility(View.GONE);
        } else if (gws.size() == 1) {
          // only 1 gw, go device detail directly
          Intent intent = new Intent(this.bindHistoryFragment.getActivity(), ModelDetailActivity.class);
          intent.putExtra("feed_id", gws.get(0).getFeed_id());
          this.bindHistoryFragment.startActivity(intent);
        } else {
          // more than 1 gw, show choose dialog.
          this.bindHistoryFragment.showChooseGwDialog(gws);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
