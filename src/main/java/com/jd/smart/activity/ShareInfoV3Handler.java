/*
 * Handles a share-info reply for DeviceSettingActivityV3. It shows loading for the request's
 * duration. On API success it parses the nested result JSON for url and title and opens a
 * ShareDialog that carries shareText as its tracking parameter. A network failure, an API failure
 * or an empty title each shows a long toast instead.
 */
package com.jd.smart.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.bitmap.ShareDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ShareInfoV3Handler extends TextResponseHandler {

    final DeviceSettingActivityV3 activity;

    final String shareText;

    ShareInfoV3Handler(DeviceSettingActivityV3 owner, String text) {
        super();

        activity = owner;
        this.shareText = text;
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
        Toast.makeText(activity.activity, "", Toast.LENGTH_LONG).show();
    }

    public void onFinish() {

        super.onFinish();
        JDBaseActivity.hideLoading(activity.activity);

    }

    public void onStart() {

        super.onStart();
        // Loading is always shown here; there is no silent mode, unlike ShareInfoHandler.
        JDBaseActivity.showLoading(activity.activity);

    }


    public void onSuccess(int statusCode, Header[] headers, String responseString) {

        JdLog.logDebug("onSuccess", responseString);
        if (ApiResponseHandler.isApiSuccess(activity, responseString)) {

            try {

                JSONObject responseJson = new JSONObject(responseString);

                // The result is a JSON string inside the body, so it is parsed again. A missing
                // result makes getString throw, and control goes to the catch below.
                String result = responseJson.getString("result");
                JSONObject jsonObject = new JSONObject(result);
                String url = jsonObject.optString("url");
                String shareTitle = jsonObject.optString("title");
                String imageUrl = jsonObject.optString("");
                // Without a title there is nothing to show in the dialog, so a toast replaces it.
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
                // A malformed reply is only printed, and the user sees neither a dialog nor a
                // toast.
                e.printStackTrace();
            }

        } else {
            // This covers replies that arrived but failed the API check, separately from network
            // failures in onFailure.
            Toast.makeText(activity.activity, "", Toast.LENGTH_LONG).show();
        }
    }
}
