/*
 * Loads device details for DeviceDataEditActivity and fills in its views. onStart shows the
 * loading indicator and hides the name editor. onSuccess parses result into device and product
 * parts, then shows the product name, logo and config button. It reveals the name editor again
 * only when the device has a non-empty name. onFinish always hides the indicator.
 */
package com.jd.smart.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.circletask.Result;
import com.jd.smart.model.dev.circletask.ResultDevice;
import com.jd.smart.model.dev.circletask.ResultProduct;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;
import com.jd.smart.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLDecoder;

import org.apache.http.Header;
import org.json.JSONObject;

class DeviceDataCallback extends TextResponseHandler {
    final DeviceDataEditActivity deviceDataEditActivity;
    /**
     * Starts as an empty string and is never reassigned here, so the failure toast shows this
     * fixed text.
     */
    String result;

    DeviceDataCallback(final DeviceDataEditActivity deviceDataEditActivity) {
        this.result = "";
        this.deviceDataEditActivity = deviceDataEditActivity;
    }

    @Override
    public void onFailure(final int statusCode, final Header[] headers, final String response, final Throwable throwable) {
        // The "" prefix lets a null response be logged as the text "null".
        JdLog.logAndPersist("getStreams", "" + response);
        CustomerToast.makeText(this.deviceDataEditActivity.activity, this.result, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        ModelDetailActivity.hideLoading(this.deviceDataEditActivity.activity);
        JdLog.logAndPersist("getStreams", "");
    }

    @Override
    public void onStart() {
        super.onStart();
        ModelDetailActivity.showLoading(this.deviceDataEditActivity.activity);
        this.deviceDataEditActivity.findViewById(R.id.edittext_layout).setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final String response) {
        JdLog.logVerbose("getStreams--->", "" + response);
        // The body is parsed only when handleApiResult accepts it; otherwise nothing in the
        // activity changes.
        if (ApiResponseHandler.handleApiResult(this.deviceDataEditActivity.activity, response)) {
            try {
                // deviceId receives the entire raw response text, not a field taken out of it.
                this.deviceDataEditActivity.deviceId = response;
                final Result result = new Gson().fromJson(new JSONObject(response).optString("result"), Result.class);
                final ResultDevice device = result.getDevice();
                final ResultProduct product = result.getProduct();
                // When either part is missing, nothing is bound and the editor stays hidden.
                if (device != null && product != null) {
                    this.deviceDataEditActivity.nameView.setText(product.getProduct_name());
                    this.deviceDataEditActivity.hint = product.getCid();
                    final View viewById = this.deviceDataEditActivity.findViewById(R.id.btn_config);
                    final RoundedImageView roundedImageView = (RoundedImageView)this.deviceDataEditActivity.findViewById(R.id.riv_logo);
                    this.deviceDataEditActivity.findViewById(R.id.setname_layout).setVisibility(View.VISIBLE);
                    viewById.setVisibility(View.VISIBLE);
                    // The activity itself handles clicks on the config button.
                    viewById.setOnClickListener(this.deviceDataEditActivity);
                    if (!TextUtils.isEmpty(device.getDevice_name())) {
                        this.deviceDataEditActivity.nameEdit.setText(device.getDevice_name());
                        this.deviceDataEditActivity.findViewById(R.id.edittext_layout).setVisibility(View.VISIBLE);
                    }
                    // The logo URL is URL-decoded before display.
                    ImageLoader.getInstance().displayImage(URLDecoder.decode(product.getP_img_url()), roundedImageView);
                    // A missing H5 section triggers the header image load by product id and a
                    // preload of the undecoded logo URL with no listener. Here the "" prefix turns
                    // a null URL into the text "null".
                    if (result.getH5() == null) {
                        this.deviceDataEditActivity.loadHeaderImage(product.getProduct_id());
                        ImageLoader.getInstance().loadImage("" + product.getP_img_url(), (ImageLoadingListener)null);
                    }
                }
            }
            catch (Exception ex) {
                JdLog.logThrowable(ex);
            }
        }
    }
}
