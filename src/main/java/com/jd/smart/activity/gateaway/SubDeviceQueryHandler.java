/*
 * Turns the sub-device types from a successful query into SubsetBean rows for the gateway device
 * list. Each element of result.sub_device_types becomes one bean, with its id, name, uuid, add
 * type and image URL. The beans are appended to the screen's subsetList, and a new SubsetAdapter
 * over that list is set on devListView. Loading is shown while the request runs, and a failure
 * shows a toast.
 */
package com.jd.smart.activity.gateaway;

import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.adapter.SubsetAdapter;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.SubsetBean;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SubDeviceQueryHandler extends TextResponseHandler {
    final GateawayDevListUI gateawayUi;

    SubDeviceQueryHandler(GateawayDevListUI ui) {
        this.gateawayUi = ui;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        Toast.makeText(this.gateawayUi.activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // Loading is hidden after the base class finishes, the reverse of onStart's order.
        JDBaseActivity.hideLoading(this.gateawayUi.activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(this.gateawayUi.activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        JdLog.logAndPersist("querySubdevice", content);
        // This handler uses isApiSuccess, while the other gateway handlers use handleApiResult for
        // the same check.
        if (ApiResponseHandler.isApiSuccess(this.gateawayUi.activity, content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                // isNull is true both when "result" is missing and when it is JSON null, so either
                // case skips the update.
                if (!jsonObject.isNull("result")) {
                    JSONObject resultObj = jsonObject.optJSONObject("result");
                    String feedID = resultObj.optString("main_feed_id");
                    // getJSONArray throws JSONException when the key is missing or is not an
                    // array; the catch below only prints it.
                    JSONArray msgArray = resultObj.getJSONArray("sub_device_types");
                    // An empty array leaves the current adapter and list as they are.
                    if (msgArray.length() != 0) {
                        for (int i = 0; i < msgArray.length(); i++) {
                            SubsetBean mSubsetBean = new SubsetBean();
                            // The opt getters fall back to 0 or "" for a missing field, so such a
                            // bean is still added with default values.
                            long product_id = msgArray.optJSONObject(i).optLong("product_id");
                            String product_name = msgArray.optJSONObject(i).optString("product_name");
                            String product_uuid = msgArray.optJSONObject(i).optString("product_uuid");
                            int sub_add_type = msgArray.optJSONObject(i).optInt("sub_add_type");
                            String product_img = msgArray.optJSONObject(i).optString("img_url");
                            mSubsetBean.setProduct_id(product_id);
                            mSubsetBean.setProduct_img(product_img);
                            mSubsetBean.setSub_add_type(sub_add_type);
                            mSubsetBean.setProduct_name(product_name);
                            mSubsetBean.setProduct_uuid(product_uuid);
                            // Beans are appended to the existing list, which is not cleared here,
                            // so a second successful response adds its types again.
                            this.gateawayUi.subsetList.add(mSubsetBean);
                        }
                        // A new adapter is built over the shared subsetList on each success and
                        // replaces the one on the list view.
                        this.gateawayUi.subDevAdapter = new SubsetAdapter(this.gateawayUi.activity, this.gateawayUi.subsetList);
                        this.gateawayUi.devListView.setAdapter(this.gateawayUi.subDevAdapter);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
