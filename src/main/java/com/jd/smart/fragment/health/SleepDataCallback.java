/*
 * Loads one day of sleep data into SleepItemFragment's pager. onSuccess records the requested day
 * in currentDate and merges the returned segments into a single SleepDetailInfo, which it adds as
 * a page. When nothing comes back, it creates an empty record bounded by startTime and endTime, so
 * a day without data still gets a page. onStart and onFinish manage the loading indicator, the
 * pull-to-refresh state and the root view's visibility.
 */
package com.jd.smart.fragment.health;

import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.SleepDetailInfo;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class SleepDataCallback extends TextResponseHandler {
    final SleepItemFragment fragment;
    final boolean clearExisting;
    /**
     * The day the request was made for; copied into currentDate once the API result is accepted.
     */
    final long time;
    final boolean showLoading;
    /**
     * Bounds used for the placeholder record when the response merges to nothing.
     */
    final String startTime;
    final String endTime;

    SleepDataCallback(SleepItemFragment fragment, boolean showLoading, long time, String startTime, String endTime,
                      boolean clearExisting) {
        this.fragment = fragment;
        this.showLoading = showLoading;
        this.time = time;
        this.startTime = startTime;
        this.endTime = endTime;
        this.clearExisting = clearExisting;
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logAndPersist(fragment.className, responseString + "");
        CustomerToast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onFinish() {
        super.onFinish();
        JdLog.logAndPersist(fragment.className, "");
        JDBaseFragment.hideLoading(fragment.activity);
        fragment.refreshScrollView.onRefreshComplete();
        fragment.rootView.setVisibility(View.VISIBLE);
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onStart() {
        super.onStart();
        JdLog.logAndPersist(fragment.className, "");
        // The indicator appears only when showLoading is false.
        if (!this.showLoading) {
            JDBaseFragment.showLoading(fragment.activity);
        }
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        SleepDetailInfo detailInfo;
        // Responses arriving after the activity is finishing or the fragment is detached are
        // dropped before any view is touched.
        if (fragment.activity.isFinishing() || !fragment.isAdded()) {
            return;
        }

        JdLog.logAndPersist(fragment.className, responseString);
        // Correct response
        if (ApiResponseHandler.handleApiResult(fragment.activity, responseString)) {
            // currentDate changes before parsing, so it moves even if the parse below fails.
            fragment.currentDate = this.time;
            try {
                String detail = new JSONObject(responseString).getString("");
                detailInfo = SleepItemFragment.mergeSleepDetails((List<SleepDetailInfo>) new Gson().fromJson(detail, new SleepDataTypeToken(this).getType()));
                if (detailInfo == null) {
                    detailInfo = new SleepDetailInfo();
                    detailInfo.sleep_start_time = this.startTime;
                    detailInfo.sleep_end_time = this.endTime;
                }

                List<SleepDetailInfo> detailList = new ArrayList<SleepDetailInfo>();
                if (detailInfo != null) {
                    detailList.add(detailInfo);
                }

                // detailList holds exactly one record at this point.
                if ((detailList != null) && (detailList.size() > 0)) {
                    if (this.clearExisting) {
                        fragment.pagerAdapter.getItems().clear();
                    }
                    fragment.pagerAdapter.addItems(detailList);
                    fragment.pagerAdapter.notifyDataSetChanged();
                    int position;
                    // With one new page, if getCount() is 2 the pager first jumps to index 1
                    // without animation and shows its detail, then moves to index 0 with
                    // animation; if getCount() is 1, it goes straight to index 0 without
                    // animation.
                    if (fragment.pagerAdapter.getCount() > detailList.size()) {
                        position = detailList.size();
                        fragment.pager.setCurrentItem(position, false);
                        fragment.showSleepDetail(position);
                    }

                    position = detailList.size() - 1;

                    fragment.pager.setCurrentItem(position, fragment.pagerAdapter.getCount() != detailList.size());
                    fragment.showSleepDetail(position);
                }
            } catch (Exception e) {
                CustomerToast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
            }
        }
        JdLog.logAndPersist(fragment.className, responseString + "");

    }

}
