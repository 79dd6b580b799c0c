/*
 * Handles the server reply to activating one device row in batch. A successful reply is parsed
 * into success_list and fail_list, and a non-empty success list is handed to the adapter's
 * sendAddDevice. Any other outcome puts the row back to its add icon and reports why. The adapter,
 * the device and the row holder are fixed at construction, so each request needs its own handler.
 * The adapter field is named fragment but holds a DeviceAddAdapter.
 */
package com.jd.smart.activity.gateaway;

import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.model.gateaway.BamSuc;
import com.jd.smart.model.gateaway.BatchActiveModel;
import com.jd.smart.model.gateaway.GetDeviceModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BatchAddResponseHandler extends TextResponseHandler {
    final DeviceAddAdapter fragment;
    final GetDeviceModel device;
    final DeviceAddAdapter.DeviceAddViewHolder holder;

    BatchAddResponseHandler(DeviceAddAdapter deviceAddAdapter,
                            GetDeviceModel model,
                            DeviceAddAdapter.DeviceAddViewHolder holder) {
        this.fragment = deviceAddAdapter;
        this.device = model;
        this.holder = holder;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
        // A network failure resets the row so the user can try again.
        holder.progress.setVisibility(View.GONE);
        holder.addIcon.setVisibility(View.VISIBLE);
        Toast.makeText(fragment.activity, "网络错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String responseString) {
        boolean success = ApiResponseHandler.handleApiResult(
                this.fragment.activity, responseString);

        try {
            // On an unsuccessful reply, ApiResponseHandler handled it and the row is reset.
            if (success) {
                // The result field holds a JSON string that is parsed a second time. A missing
                // result, success_list or fail_list key throws JSONException, which lands in the
                // catch below.
                String resultJson = new JSONObject(responseString)
                        .getString("result");
                String sucJson = new JSONObject(resultJson)
                        .getString("success_list");

                String failJson = new JSONObject(resultJson)
                        .getString("fail_list");
                Gson gson = new Gson();

                // The type tokens keep the list element types, which Java erases from generic
                // types at runtime.
                ArrayList<BamSuc> sucList = gson.fromJson(sucJson,
                        new SuccessListTypeToken(this).getType());

                List<BatchActiveModel> failList = gson.fromJson(failJson,
                        new BatchActiveListToken(this).getType());

                // Progress stays visible on this path; the row is left to sendAddDevice, which
                // receives the same holder.
                if (sucList != null && !sucList.isEmpty()) {
                    this.fragment.sendAddDevice(this.device, sucList,
                            this.holder);
                } else {
                    holder.progress.setVisibility(View.GONE);
                    holder.addIcon.setVisibility(View.VISIBLE);
                    if (failList != null && !failList.isEmpty()) {
                        // Only the first failure entry decides the outcome; the rest are ignored.
                        BatchActiveModel batchActiveModel = failList.get(0);

                        // Error code 1005 opens the repeat-binding screen. Code 2042 reports the
                        // device to the listener as added and also shows the message. Any other
                        // code only shows the message.
                        if (batchActiveModel.getError_code().equals("1005")) {
                            this.fragment.openRepeatBind(batchActiveModel);
                        } else if (batchActiveModel.getError_code().equals("2042")) {
                            this.fragment.listener.onDeviceAdded(device);
                            Toast.makeText(this.fragment.activity, batchActiveModel.getError_msg(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this.fragment.activity, batchActiveModel.getError_msg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A null fail list, or no success and no failure entries, gives a generic
                        // failure toast.
                        Toast.makeText(this.fragment.activity,
                                "添加失败", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                holder.progress.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            holder.progress.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);
            Toast.makeText(this.fragment.activity, "添加失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
