/*
 * Receives the trigger-device list for StrikeLinkageFragment, showing a loading indicator between
 * onStart and onFinish and a toast on failure. onSuccess unwraps result.list and turns it into
 * DeviceConnect objects with Gson. When there are none it shows a prompt in place of the gallery.
 * It then feeds the adapter, rebuilds one dot per device with the first lit, and reselects the
 * device whose feed id matches the saved trigger.
 */
package com.jd.smart.fragment.device_linkage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class StrikeListHandler extends TextResponseHandler {
    final StrikeLinkageFragment fragment;

    StrikeListHandler(StrikeLinkageFragment fragment) {
        this.fragment = fragment;
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // Only a short toast is shown; the fragment's list is left as it was.
        Toast.makeText(fragment.getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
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
        // Parsing runs only when handleApiResult accepts the body.
        if (ApiResponseHandler.handleApiResult(fragment.getActivity(), responseString)) {
            try {
                JSONObject jsonObject1 = new JSONObject(responseString);
                // The result value is read as text and parsed again, which works whether it
                // arrives as a nested object or as a JSON string; a missing key throws
                // JSONException.
                String result = jsonObject1.getString("result");
                JSONObject jsonObject = new JSONObject(result);
                String list = jsonObject.getString("list");
                // The TypeToken subclass keeps the generic List<DeviceConnect> type for Gson.
                Type listType = new StrikeListTypeToken(this).getType();
                Gson gson = new Gson();

                fragment.deviceConnects = gson.fromJson(list, listType);
                // With a null list the prompt is shown and the loops below that read size() are
                // skipped.
                if (fragment.deviceConnects == null || fragment.deviceConnects.size() == 0) { //无设备时显示提示信息
                    // Visibility is only changed for an empty result; a non-empty list leaves the
                    // prompt and gallery as they were.
                    fragment.promptView.setVisibility(View.VISIBLE);
                    fragment.gallery.setVisibility(View.GONE);
                }
                // The adapter receives the list even when it is null or empty.
                fragment.deviceAdapter.setList(fragment.deviceConnects);

                //设置圆点图片
                if (fragment.positions != null) {
                    // Refilled with 0..n-1, so four devices give positions 0 to 3 and four dots
                    // below.
                    fragment.positions.clear();
                }
                for (int i = 0; fragment.deviceConnects != null && i < fragment.deviceConnects.size(); i++) {
                    fragment.positions.add(i);
                }

                fragment.dotViews = new ImageView[fragment.positions.size()];
                if (null != fragment.pointContainer && fragment.pointContainer.getChildCount() > 0) {
                    // Existing dots are cleared so reloading does not add a second set.
                    fragment.pointContainer.removeAllViews();
                }
                for (int i = 0; i < fragment.dotViews.length; i++) {
                    ImageView imageview = new ImageView(fragment.getActivity());
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 3-pixel margins on the left and right space the dots apart.
                    mLayoutParams.setMargins(3, 0, 3, 0);
                    fragment.dotViews[i] = imageview;
                    if (i == 0) {
                        // The first dot starts lit; the reselection below may move the highlight.
                        fragment.dotViews[i].setBackgroundResource(R.drawable.icon_dot_on_h);
                    } else {
                        fragment.dotViews[i].setBackgroundResource(R.drawable.icon_dot_h);
                    }
                    fragment.pointContainer.addView(imageview, mLayoutParams);
                }

                // Reselects the previously saved trigger device by its feed id, so returning to this
                // step keeps the earlier choice.
                if (fragment.trigger.getFeed_id() != null) {
                    for (int i = 0; fragment.deviceConnects != null && i < fragment.deviceConnects.size(); i++) {
                        if (fragment.trigger.getFeed_id().equals(fragment.deviceConnects.get(i).getFeed_id())) {
                            // The gallery and the dots both move to index i, and the loop stops at
                            // the first match.
                            fragment.gallery.setSelection(i);
                            fragment.updateDots(i);
                            break;
                        }
                    }
                }
                fragment.deviceAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                // JSON errors are only printed; fields set before the error keep their new values.
                e.printStackTrace();
            }
        }
    }
}
