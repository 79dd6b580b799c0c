package com.jd.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.activity.adddevice.AddDeviceActivity;
import com.jd.smart.activity.adddevice.AddMobileNetDeviceActivity;
import com.jd.smart.activity.adddevice.AddTVDeviceActivity;
import com.jd.smart.activity.adddevice.Step21Activity;
import com.jd.smart.activity.ble.BleScanActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.jdlink.model.ConfigParams;
import com.jd.smart.jdlink.model.FilterParams;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.ProductModel;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Product lookup by uuid (from the product list, the bind history, devices waiting to be added),
 * then the add step that the product's configuration type calls for (see {@link #openAddStep}).
 */
public class ProductInfoResponseHandler extends TextResponseHandler {
    /** A device that joins by itself and is only checked online (a TV). */
    public static final String CONFIG_TYPE_TV = "1201";
    /** A device on the mobile network: the backend says when it is ready to bind. */
    public static final String CONFIG_TYPE_MOBILE_NET = "1202";
    /** A Bluetooth device. */
    public static final String CONFIG_TYPE_BLE = "3";
    /** device_type of a gateway's sub-device: a gateway is chosen first. */
    public static final int DEVICE_TYPE_SUB_DEVICE = 3;

    final Activity activity;
    final String productUuid;
    final String qrString;
    final int sourceType;
    final String deviceId;
    final boolean autoCreateFeed;
    final FilterParams oldFilter;

    ProductInfoResponseHandler(Activity activity, String productUuid, String qrString, int sourceType, String deviceId,
                               boolean autoCreateFeed, FilterParams oldFilter) {
        this.activity = activity;
        this.productUuid = productUuid;
        this.qrString = qrString;
        this.sourceType = sourceType;
        this.deviceId = deviceId;
        this.autoCreateFeed = autoCreateFeed;
        this.oldFilter = oldFilter;
    }

    @Override
    public void onStart() {
        super.onStart();
        showLoading(activity);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        hideLoading(activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (!ApiResponseHandler.handleApiResult(activity, response)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(response).optJSONObject("result");
            if (result == null) {
                Toast.makeText(activity, "没有找到该产品", Toast.LENGTH_SHORT).show();
                return;
            }
            ProductModel product = new Gson().fromJson(result.toString(), ProductModel.class);
            Intent extras = new Intent();
            extras.putExtra("source_type", sourceType);
            if (!TextUtils.isEmpty(deviceId)) {
                extras.putExtra("device_id", deviceId);
            }
            openAddStep(activity, product, result.optInt("device_type"), qrString, extras);
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        Toast.makeText(activity, "网络错误，请检查您的网络", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the add step of a product. config_type: "11xx" and "1903" Wi-Fi configuration
     * (AddDeviceActivity with the step pages when newdesc is 1, else Step21Activity), "10xx"
     * older LAN configuration (Step21Activity), {@link #CONFIG_TYPE_TV}, {@link
     * #CONFIG_TYPE_MOBILE_NET}, {@link #CONFIG_TYPE_BLE}; a sub-device (device_type 3) opens the
     * gateway choice. extras carries what the QR code gave (device_id, token, secret...).
     *
     * @return false when the type is not known (a toast says so)
     */
    public static boolean openAddStep(Activity activity, ProductModel product, int deviceType, String qrCode, Intent extras) {
        String type = product.getConfig_type() == null ? "" : product.getConfig_type();
        Intent intent;
        if (deviceType == DEVICE_TYPE_SUB_DEVICE) {
            intent = new Intent(activity, ChooseGWActivity.class);
            intent.putExtra("uuid", product.getProduct_uuid());
            intent.putExtra("product_name", product.getName());
        } else if (type.startsWith("11") || type.startsWith("10") || "1903".equals(type)) {
            if (product.getNewdesc() == 1 && !type.startsWith("10")) {
                ConfigParams params = new ConfigParams();
                params.productModel = product;
                params.qrCode = qrCode;
                params.deviceId = extras.getStringExtra("device_id");
                params.mac_id = extras.getStringExtra("mac_id");
                params.bindType = extras.getIntExtra("source_type", 0);
                intent = new Intent(activity, AddDeviceActivity.class);
                intent.putExtra("configParams", params);
            } else {
                intent = new Intent(activity, Step21Activity.class);
                intent.putExtra("product_model", product);
                intent.putExtra("product_uuid", product.getProduct_uuid());
                intent.putExtra("config_key", product.getSecret_key());
                intent.putExtra("qr_code", qrCode);
                intent.putExtra("bindType", extras.getIntExtra("source_type", 0));
            }
        } else if (CONFIG_TYPE_TV.equals(type) || CONFIG_TYPE_MOBILE_NET.equals(type)) {
            intent = new Intent(activity, CONFIG_TYPE_TV.equals(type) ? AddTVDeviceActivity.class : AddMobileNetDeviceActivity.class);
            intent.putExtra("product_model", product);
            intent.putExtra("product_uuid", product.getProduct_uuid());
            intent.putExtra("bindType", extras.getIntExtra("source_type", 0));
        } else if (type.startsWith(CONFIG_TYPE_BLE)) {
            intent = new Intent(activity, BleScanActivity.class);
        } else {
            Toast.makeText(activity, "暂不支持添加该类设备", Toast.LENGTH_SHORT).show();
            return false;
        }
        intent.putExtras(extras);
        if (activity instanceof JDBaseActivity) {
            ((JDBaseActivity) activity).startPage(intent);
        } else if (activity instanceof JDBaseFragmentActivty) {
            ((JDBaseFragmentActivty) activity).startPageForward(intent);
        } else {
            activity.startActivity(intent);
        }
        return true;
    }

    static void showLoading(Activity activity) {
        if (activity instanceof JDBaseActivity) {
            JDBaseActivity.showLoading(activity);
        } else if (activity instanceof JDBaseFragmentActivty) {
            JDBaseFragmentActivty.showLoading(activity);
        }
    }

    static void hideLoading(Activity activity) {
        if (activity instanceof JDBaseActivity) {
            JDBaseActivity.hideLoading(activity);
        } else if (activity instanceof JDBaseFragmentActivty) {
            JDBaseFragmentActivty.hideLoading(activity);
        }
    }
}
