/*
 * Receives the response-device list for ResponseStatusFragment, with a loading indicator shown in
 * onStart and hidden in onFinish. onSuccess unwraps result.list from the JSON body and turns it
 * into DeviceConnect objects with Gson. It then hands them to the fragment's gallery adapter and
 * rebuilds one dot image per device in the point container, first dot lit. Finally it moves the
 * gallery and dots to the device whose feed id matches the saved response.
 */
package com.jd.smart.fragment.device_linkage;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ResponseListHandler extends TextResponseHandler {
    final ResponseStatusFragment fragment;

    ResponseListHandler(ResponseStatusFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Shows nothing on failure and leaves the fragment's list as it was.
     */
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

    }

    @Override
    public void onFinish() {
        JDBaseFragment.hideLoading(fragment.getActivity());
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseFragment.showLoading(fragment.getActivity());
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logVerbose("responseString", responseString);
        // When handleApiResult returns false, the fragment's list, dots and selection are left
        // untouched.
        if (ApiResponseHandler.handleApiResult(fragment.getActivity(), responseString)) {

            try {
                JSONObject jsonObject1 = new JSONObject(responseString);
                // getString also yields the text of a nested object, which is parsed again on the
                // next line; a missing key throws JSONException and ends the parse before the
                // fragment is changed.
                String result = jsonObject1.getString("result");
                JSONObject jsonObject = new JSONObject(result);
                String list = jsonObject.getString("list");
                // The TypeToken subclass carries the full List<DeviceConnect> type, so Gson builds
                // DeviceConnect elements rather than generic maps.
                Type listType = new ResponseListTypeToken(this).getType();
                Gson gson = new Gson();

                // Gson can return null for a null or empty list; the loops below that read size()
                // are then skipped.
                fragment.devices = gson.fromJson(list, listType);
                fragment.deviceAdapter.setList(fragment.devices);

                //设置圆点图片
                if (fragment.positions != null) {
                    // The position list is reused and refilled with 0..n-1, e.g. three devices
                    // give 0, 1, 2.
                    fragment.positions.clear();
                }
                for (int i = 0; fragment.devices != null && i < fragment.devices.size(); i++) {
                    fragment.positions.add(i);
                }

                // One dot per position, so three devices give three dots.
                fragment.dotViews = new ImageView[fragment.positions.size()];
                if (null != fragment.pointContainer && fragment.pointContainer.getChildCount() > 0) {
                    // Old dots are removed first so repeated responses do not stack extra
                    // indicators.
                    fragment.pointContainer.removeAllViews();
                }
                for (int i = 0; i < fragment.dotViews.length; i++) {
                    ImageView imageview = new ImageView(fragment.getActivity());
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins are in pixels: 3 on the left and right of each dot.
                    mLayoutParams.setMargins(3, 0, 3, 0);
                    fragment.dotViews[i] = imageview;
                    if (i == 0) {
                        fragment.dotViews[i].setBackgroundResource(R.drawable.icon_dot_on_h);
                    } else {
                        fragment.dotViews[i].setBackgroundResource(R.drawable.icon_dot_h);
                    }
                    fragment.pointContainer.addView(imageview, mLayoutParams);
                }

                // Restores the gallery to the previously chosen response device by matching on
                // its feed id.
                if (fragment.response.getFeed_id() != null) {
                    for (int i = 0; fragment.devices != null && i < fragment.devices.size(); i++) {
                        if (fragment.response.getFeed_id().equals(fragment.devices.get(i).getFeed_id())) {
                            fragment.deviceGallery.setSelection(i);
                            // Keeps the dots in step with the gallery at index i; the loop stops
                            // at the first match.
                            fragment.updateDots(i);
                            break;
                        }
                    }
                }
                fragment.deviceAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
