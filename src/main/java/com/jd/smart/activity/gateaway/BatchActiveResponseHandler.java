/*
 * Handles the activation reply for one device row in DeviceAddAdapter. It decodes result.fail_list
 * with Gson. An empty list, or a first entry with code 2042, reports the model as added through
 * the adapter's listener. Every other outcome restores the row by hiding its progress view and
 * showing the add icon again, so the user can retry: request failure, a rejected reply, a parse
 * error, code 1005 or an unknown code. The first fail entry's message is toasted for 2042 and for
 * unknown codes.
 */
package com.jd.smart.activity.gateaway;

import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.gateaway.BatchActiveModel;
import com.jd.smart.model.gateaway.GetDeviceModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BatchActiveResponseHandler extends TextResponseHandler {
    final DeviceAddAdapter fragment;
    final DeviceAddAdapter.DeviceAddViewHolder holder;
    final GetDeviceModel model;

    BatchActiveResponseHandler(DeviceAddAdapter fragment, DeviceAddAdapter.DeviceAddViewHolder holder, GetDeviceModel model) {
        this.fragment = fragment;
        this.holder = holder;
        this.model = model;
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable paramThrowable) {
        JdLog.logDebug("GWScanResultFragment", responseString);
        holder.progress.setVisibility(View.GONE);
        holder.addIcon.setVisibility(View.VISIBLE);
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
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logDebug("GWScanResultFragment", responseString);
        // The adapter's activity serves as the context for result checking and for every toast in
        // this class.
        boolean isSuccess = ApiResponseHandler.handleApiResult(fragment.activity, responseString);
        if (isSuccess) {
            try {
                JSONObject obj = new JSONObject(responseString);
                String result = obj.getString("result");
                JSONObject resultObject = new JSONObject(result);
                String fail_list = resultObject.getString("fail_list");
                Gson gson = new Gson();
                List<BatchActiveModel> list = gson.fromJson(fail_list, new BatchActiveTypeToken(this).getType());
                // No failures means the device was activated. The listener is told, and the row's
                // views are not changed here.
                if ((list == null) || list.isEmpty()) {
                    Toast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
                    fragment.listener.onDeviceAdded(model);
                } else {
                    // Code 1005 resets the row without a message, unlike the catch-all branch
                    // below.
                    if (list.get(0).getError_code().equals("1005")) {
                        holder.progress.setVisibility(View.GONE);
                        holder.addIcon.setVisibility(View.VISIBLE);
                    } else if (list.get(0).getError_code().equals("2042")) {
                        fragment.listener.onDeviceAdded(model);
                        Toast.makeText(fragment.activity, list.get(0).getError_msg(), Toast.LENGTH_SHORT).show();
                    } else {
                        holder.progress.setVisibility(View.GONE);
                        holder.addIcon.setVisibility(View.VISIBLE);
                        Toast.makeText(fragment.activity, list.get(0).getError_msg(), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {

                // A malformed reply resets the row the same way as a failure, so the progress view
                // does not stay visible.
                Toast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
                holder.progress.setVisibility(View.GONE);
                holder.addIcon.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        } else {
            // When handleApiResult rejects the reply, the row is reset here without a toast.
            holder.progress.setVisibility(View.GONE);
            holder.addIcon.setVisibility(View.VISIBLE);
        }
    }
}
