/*
 * Handles a product-info reply for a device being added. onStart and onFinish show and hide the
 * loading indicator on the given context. onSuccess picks the next page from the product's cid.
 * The context must be a Step21Activity, because it is cast to start that page and is then
 * finished. Failures are ignored, and an exception in onSuccess, including a missing product or a
 * failed cast, is logged and leaves the user on the current page.
 */
package com.jd.smart.activity.adddevice.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.VideoPlayerActivity;
import com.jd.smart.activity.adddevice.Step21Activity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class ProductInfoCallback extends TextResponseHandler {
    final Context context;
    final String feedId;

    ProductInfoCallback(Context context, String feedId) {
        this.context = context;
        this.feedId = feedId;
    }

    @Override public void onFailure(int statusCode, Header[] headers, String responseBody,
                                    Throwable e) {
    }

    @Override public void onFinish() {
        super.onFinish();
        JDBaseFragment.hideLoading(this.context);
    }

    @Override public void onStart() {
        super.onStart();
        JDBaseFragment.showLoading(this.context);
    }

    @Override public void onSuccess(int statusCode, Header[] headers, String responseString) {
        try {
            JSONObject object;
            if (ApiResponseHandler.handleApiResult(this.context, responseString)) {
                object = new JSONObject(responseString);
                Gson gson = new Gson();
                Result result = gson.fromJson(object.optString("result"), Result.class);
                String cid = result.getProduct().getCid();
                Intent intent = new Intent();
                // Both target pages receive the same feed_id and product image url extras.
                intent.putExtra("feed_id", this.feedId);
                intent.putExtra("url", result.getProduct().getP_img_url());

                // "".equals(cid) is null-safe: an empty cid opens VideoPlayerActivity, while any
                // other value, null included, opens ModelDetailActivity.
                if ("".equals(cid)) {
                    intent.setClass(this.context, VideoPlayerActivity.class);
                } else {
                    intent.setClass(this.context, ModelDetailActivity.class);
                }
                ((Step21Activity) this.context).startPageForward(intent);
                ((Activity) this.context).finish();

            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }

    }
}
