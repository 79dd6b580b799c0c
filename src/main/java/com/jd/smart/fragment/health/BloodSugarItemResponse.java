/*
 * Handles the reply listing individual blood-sugar readings for a BloodSugarItemFragment.
 * onSuccess filters the decoded records as the chart response does, sorts the rest by
 * measure_time, prepends them to pagerAdapter, positions the pager and shows the measurement
 * there. An empty result instead shows one of two toasts. onFinish stops the pull-to-refresh,
 * makes the root view visible and removes every tab fragment whose tag is not the current one.
 */
package com.jd.smart.fragment.health;

import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.config.HealthLabels;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.BloodDataDetailInfo;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BloodSugarItemResponse extends TextResponseHandler {

    final BloodSugarItemFragment fragment;
    final boolean silent;
    final boolean clearBeforeAdd;

    BloodSugarItemResponse(BloodSugarItemFragment bloodsugaritemfragment, boolean silent, boolean clearBeforeAdd) {
        fragment = bloodsugaritemfragment;
        this.silent = silent;
        this.clearBeforeAdd = clearBeforeAdd;
    }

    @Override
    public void onFailure(int i, Header headers[], String s, Throwable throwable) {
        JdLog.logAndPersist(fragment.TAG, (new StringBuilder()).append("").append(s).toString());
        CustomerToast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JdLog.logAndPersist(fragment.TAG, "");
        JDBaseFragment.hideLoading(fragment.activity);
        fragment.pullRefreshScrollView.onRefreshComplete();
        fragment.rootView.setVisibility(View.VISIBLE);
        String tags[] = fragment.tabTags;

        // Tags are compared by reference, so only the identical instance held in currentTag
        // survives.
        for (String s : tags) {

                if (s != fragment.currentTag)
                    fragment.removeTabFragment(s);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        JdLog.logAndPersist(fragment.TAG, "");
        if (!silent)
            JDBaseFragment.showLoading(fragment.activity);
    }

    @Override
    public void onSuccess(int i, Header headers[], String s) {
        // A late reply for a finishing activity or a detached fragment is dropped here.
        if (fragment.activity.isFinishing() || !fragment.isAdded())
            return;
        JdLog.logAndPersist(fragment.TAG, s);
        // There are no braces here, so the try is the if's only body and the final log line runs
        // whatever handleApiResult returns.
        if (ApiResponseHandler.handleApiResult(fragment.activity, s))
            try {
                JSONObject jsonobject = new JSONObject(s);
                Gson gson = new Gson();
                List list = (List) gson.fromJson(jsonobject.getString("result"), new BloodSugarItemTypeToken(this).getType());
                if (list != null) {
                    // drop records without a known meal time or with an out-of-range glucose value
                    List list1 = new ArrayList();
                    // Rejected records are collected first and removed in a second loop, because
                    // removing from list during this iteration would throw
                    // ConcurrentModificationException.
                    Iterator iterator = list.iterator();
                    BloodDataDetailInfo bloodDataDetailInfo;
                    do {
                        if (!iterator.hasNext())
                            break;
                        bloodDataDetailInfo = (BloodDataDetailInfo) iterator.next();
                        if ("".equals(HealthLabels.getMealTimeName(bloodDataDetailInfo.measure_time_type)))
                            list1.add(bloodDataDetailInfo);
                        if (bloodDataDetailInfo.glucose_value >= 100F)
                            list1.add(bloodDataDetailInfo);
                    } while (true);
                    BloodDataDetailInfo bloodDataDetailInfo1;
                    for (Iterator removeIterator = list1.iterator(); removeIterator.hasNext(); list.remove(bloodDataDetailInfo1))
                        bloodDataDetailInfo1 = (BloodDataDetailInfo) removeIterator.next();
                }
                // Emptiness is tested after filtering, so a reply whose every record was rejected
                // shows the empty-list toast and leaves pagerAdapter uncleared.
                if (list != null && list.size() > 0) {
                    if (clearBeforeAdd)
                        fragment.pagerAdapter.getData().clear();
                    // Records are sorted ascending by measure_time before being prepended, which
                    // sets their order in pagerAdapter.
                    Collections.sort(list, new BloodSugarMeasureTimeComparator(this));
                    fragment.pagerAdapter.prependItems(list);
                    fragment.pagerAdapter.notifyDataSetChanged();
                    int position;
                    // Example: 3 readings added to 7 gives a count of 10, so position is 3, just
                    // past the new block. After a clear the count is 3, so position is 2, the last
                    // sorted reading.
                    if (fragment.pagerAdapter.getCount() > list.size())
                        position = list.size();
                    else
                        position = list.size() - 1;
                    fragment.pager.setCurrentItem(position, false);
                    fragment.showMeasurement(position);

                } else {
                    String emptyMessage;
                    // clearBeforeAdd picks which of the two messages the toast shows.
                    if (clearBeforeAdd)
                        emptyMessage = "\u60A8\u8FD8\u6CA1\u6709\u8840\u7CD6\u8BB0\u5F55\u54E6~";
                    else
                        emptyMessage = "\u6CA1\u6709\u66F4\u591A\u5386\u53F2\u8BB0\u5F55\u4E86";
                    CustomerToast.makeText(fragment.activity, emptyMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException jsonexception) {
                CustomerToast.makeText(fragment.activity, "", 1000).show();
            }
        JdLog.logAndPersist(fragment.TAG, (new StringBuilder()).append("").append(s).toString());
    }
}
