/*
 * Handles the product detail reply for a device and opens the matching detail page. On success it
 * records the detail through BindManager.recordProductDetail and parses result into a Result. It
 * chooses VideoPlayerActivity when the product cid is empty, otherwise ModelDetailActivity, and
 * passes feed_id and the product image url. Unless the context is a ScanHistoryActivity, it also
 * sets cleanTask and finishes the current activity after starting the new page. Failures do
 * nothing beyond onFinish hiding the loading view.
 */
package com.jd.smart.utils.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.activity.ModelDetailActivity;
import com.jd.smart.activity.VideoPlayerActivity;
import com.jd.smart.activity.adddevice.ScanHistoryActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

final class ProductDetailHandler extends TextResponseHandler {
    /**
     * Must be an Activity, because it is cast for recordProductDetail and finish; a
     * ClassCastException is only logged.
     */
    final Context context;
    final String feedId;

    ProductDetailHandler(Context context, String feedId) {
        this.context = context;
        this.feedId = feedId;
    }

    @Override
    public void onFailure(int id, Header[] headers, String response, Throwable error) {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseFragmentActivty.hideLoading(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseFragmentActivty.showLoading(context);
    }

    @Override
    public void onSuccess(int id, Header[] headers, String response) {
        try {
            if (ApiResponseHandler.handleApiResult(context, response)) {
                JSONObject result = new JSONObject(response);
                Gson gson = new Gson();
                String strResult = result.optString("result");
                BindManager.recordProductDetail((Activity) context, response, null);
                Result resultModel = gson.fromJson(strResult, Result.class);
                String cidStr2 = resultModel.getProduct().getCid();
                Intent intent = new Intent();
                intent.putExtra("feed_id", feedId);
                intent.putExtra("url", resultModel.getProduct().getP_img_url());
                // Only an empty cid picks the video page; a null cid goes to ModelDetailActivity.
                if ("".equals(cidStr2)) {
                    intent.setClass(context, VideoPlayerActivity.class);
                } else {
                    intent.setClass(context, ModelDetailActivity.class);
                }
                if (!(context instanceof ScanHistoryActivity)) {
                    intent.putExtra("cleanTask", true);
                }
                // Fragment-based activities use startPageForward, plain base activities use
                // startPage, and any other context uses a standard startActivity.
                if (context instanceof JDBaseFragmentActivty) {
                    ((JDBaseFragmentActivty) context).startPageForward(intent);
                } else if (context instanceof JDBaseActivity) {
                    ((JDBaseActivity) context).startPage(intent);
                } else {
                    context.startActivity(intent);
                }
                // Same ScanHistoryActivity test as for cleanTask, so the flag and the finish
                // always go together.
                if (!(context instanceof ScanHistoryActivity)) {
                    ((Activity) context).finish();
                }
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }
}
