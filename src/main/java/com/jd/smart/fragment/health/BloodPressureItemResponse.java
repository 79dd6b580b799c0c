/*
 * Handles the reply listing individual blood-pressure readings for a BloodPressureItemFragment. A
 * non-empty "result" list is sorted by timestamp and handed to the adapter, and the pager is
 * positioned on a reading whose time is then shown. A null or empty list only raises a toast.
 * onFinish always ends the pull-to-refresh, reveals the root view and removes the period fragments
 * other than the current one.
 */
package com.jd.smart.fragment.health;

import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BloodPressureItemResponse extends TextResponseHandler {

    final BloodPressureItemFragment fragment;
    final boolean silent;
    final boolean clearBeforeAdd;

    BloodPressureItemResponse(BloodPressureItemFragment bloodpressureitemfragment, boolean silent, boolean clearBeforeAdd) {
        fragment = bloodpressureitemfragment;
        this.silent = silent;
        this.clearBeforeAdd = clearBeforeAdd;
    }

    @Override
    public void onFailure(int i, Header headers[], String s, Throwable throwable) {
        JdLog.logAndPersist(fragment.className, (new StringBuilder()).append("").append(s).toString());
        CustomerToast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JdLog.logAndPersist(fragment.className, "");
        JDBaseFragment.hideLoading(fragment.activity);
        fragment.pullRefreshScrollView.onRefreshComplete();
        fragment.rootView.setVisibility(View.VISIBLE);
        // Tags are compared with !=, so only the very same String instance as currentTag is kept,
        // and every other tag's fragment is removed.
        String tags[] = fragment.periodTags;
        int i = tags.length;
        for (int j = 0; j < i; j++) {
            String s = tags[j];
            if (s != fragment.currentTag)
                fragment.removeFragment(s);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        JdLog.logAndPersist(fragment.className, "");
        if (!silent)
            JDBaseFragment.showLoading(fragment.activity);
    }

    @Override
    public void onSuccess(int i, Header headers[], String s) {
        // A late reply for a finishing activity or a detached fragment returns here, before any
        // view or log is touched.
        if (fragment.activity.isFinishing() || !fragment.isAdded())
            return;
        JdLog.logAndPersist(fragment.className, s);
        if (ApiResponseHandler.handleApiResult(fragment.activity, s)) {
            try {
                JSONObject jsonobject = new JSONObject(s);
                Gson gson = new Gson();
                List list = (List) gson.fromJson(jsonobject.getString("result"), new BloodPressureItemTypeToken(this).getType());
                // A null or empty list leaves the adapter untouched, even when clearBeforeAdd is
                // set.
                if (list != null && list.size() > 0) {
                    if (clearBeforeAdd)
                        fragment.adapter.getItems().clear();
                    // The records are sorted ascending by times_tamp before being handed over,
                    // which fixes their order inside the adapter.
                    Collections.sort(list, new BloodPressureTimeComparator(this));
                    fragment.adapter.prependItems(list);
                    fragment.adapter.notifyDataSetChanged();
                    int position;
                    // Example: 5 readings added to 10 already held gives a count of 15, which is
                    // greater than 5, so position is 5, the first index after the added block.
                    // After a clear the count equals 5, so position is 4, the last of the sorted
                    // readings.
                    if (fragment.adapter.getCount() > list.size())
                        position = list.size();
                    else
                        position = list.size() - 1;
                    fragment.pager.setCurrentItem(position, false);
                    fragment.showItemTime(position);

                } else {
                    String emptyMessage;
                    // clearBeforeAdd decides which of the two messages is shown.
                    if (clearBeforeAdd)
                        emptyMessage = "\u60A8\u8FD8\u6CA1\u6709\u8840\u538B\u8BB0\u5F55\u54E6~";
                    else
                        emptyMessage = "\u6CA1\u6709\u66F4\u591A\u5386\u53F2\u8BB0\u5F55\u4E86";
                    CustomerToast.makeText(fragment.activity, emptyMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException jsonexception) {
                CustomerToast.makeText(fragment.activity, "", 1000).show();
            }
        }
        JdLog.logAndPersist(fragment.className, (new StringBuilder()).append("").append(s).toString());
    }
}
