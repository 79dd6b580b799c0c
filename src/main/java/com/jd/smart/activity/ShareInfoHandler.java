/*
 * Handles a share-info reply for DeviceSettingActivity in one of two modes chosen at construction.
 * In normal mode it shows loading, then on API success reads url and title from the nested result
 * JSON and opens a ShareDialog. It shows a toast when the title is empty or the call fails. In
 * silent mode there is no loading and no toast; on API success it only makes the activity's
 * shareDeviceLayout visible and sets that layout's txt_1 label.
 */
package com.jd.smart.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.bitmap.ShareDialog;
import com.jd.smart.http.TextResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ShareInfoHandler extends TextResponseHandler {

    final DeviceSettingActivity activity;
    /**
     * When true, the handler shows no loading and no toasts, and a success only updates
     * shareDeviceLayout.
     */
    final boolean silent;
    /**
     * Handed to ShareDialog.setTrackingParam rather than displayed.
     */
    final String shareText;

    ShareInfoHandler(DeviceSettingActivity owner, boolean isSilent, String text) {
        super();
        this.activity = owner;
        this.silent = isSilent;
        this.shareText = text;
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
        if(!silent){
            Toast.makeText(activity.activity, "", Toast.LENGTH_LONG).show();
        }
    }

    public void onFinish() {

        super.onFinish();
        // hideLoading runs in both modes, even though silent mode never showed the indicator.
        JDBaseActivity.hideLoading(activity.activity);

    }

    public void onStart() {

        super.onStart();
        // The silent check keeps background requests from blocking the screen with the loading
        // indicator.
        if(!silent)
            JDBaseActivity.showLoading(activity.activity);

    }


    public void onSuccess(int statusCode, Header[] headers, String responseString) {

        JdLog.logDebug("onSuccess", responseString);
        // Normal mode: an API success opens the share dialog, and anything else shows a toast.
        if(!silent){
            if (ApiResponseHandler.isApiSuccess(activity, responseString)) {

                try {

                    JSONObject responseJson = new JSONObject(responseString);

                    // The result field holds a nested JSON string, so it is parsed a second time.
                    // getString throws if result is missing, which lands in the JSONException
                    // catch.
                    String result = responseJson.getString("result");
                    JSONObject jsonObject = new JSONObject(result);
                    String url = jsonObject.optString("url");
                    String shareTitle = jsonObject.optString("title");
                    String imageUrl = jsonObject.optString("");
                    // An empty or missing title counts as having nothing to share, so a toast is
                    // shown instead of the dialog.
                    if (TextUtils.isEmpty(shareTitle)) {
                        Toast.makeText(activity.activity, "", Toast.LENGTH_LONG).show();
                    } else {
                        ShareDialog shareDialog = new ShareDialog(activity.activity,20);
                        shareDialog.setImageUrl(imageUrl);
                        shareDialog.setPageUrl(url);
                        shareDialog.setTrackingParam(shareText);
                        shareDialog.setTitle(shareTitle);
                        shareDialog.show();
                    }

                } catch (JSONException e) {
                    // A malformed body is only printed, and neither a toast nor a dialog appears.
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(activity.activity, "", Toast.LENGTH_LONG).show();
            }

        }else {
            // Silent mode ignores the body's contents and uses only the API success check to
            // decide whether to reveal the share layout.
            if (ApiResponseHandler.isApiSuccess(activity, responseString)) {
                activity.shareDeviceLayout.setVisibility(View.VISIBLE);
                TextView textView = ((TextView) activity.shareDeviceLayout.findViewById(R.id.txt_1));
                textView.setText("");
            }
        }


    }
}
