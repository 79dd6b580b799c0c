/*
 * Handles the bodyfat history request for BodyfatItemFragment. onStart may show a loading
 * indicator. onSuccess parses the result array, sorts it by time and places it ahead of the
 * pager's pages. onFinish ends the refresh and drops the other tabs' fragments. showLoading
 * controls the indicator, and clearExisting makes new records replace the pager contents instead
 * of extending them.
 */
package com.jd.smart.fragment.health;

import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.BodyFatDataDetailInfo;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;
import com.jd.smart.http.TextResponseHandler;

import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Processes bodyfat data loading
 */
class BodyfatLoadCallback extends TextResponseHandler {
    final BodyfatItemFragment fragment;
    /**
     * The loading indicator is shown in onStart only when this is false.
     */
    final boolean showLoading;
    /**
     * When true, the pager is emptied before new records go in, and an empty result picks the
     * first of the two toast messages.
     */
    final boolean clearExisting;

    BodyfatLoadCallback(BodyfatItemFragment fragment, boolean showLoading, boolean clearExisting) {
        this.fragment = fragment;
        this.showLoading = showLoading;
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
        fragment.refreshLayout.onRefreshComplete();
        fragment.rootView.setVisibility(View.VISIBLE);
        // Removes the fragment of every tab except the current one, so only currentTag's page
        // stays attached.
        String[] tags = fragment.tabTags;
        int count = tags.length;
        int index = 0;
        do {
            if (index >= count) {
                return;
            }
            String tag = tags[index];
            if (tag != fragment.currentTag) {
                fragment.removeFragment(tag);
            }
            ++index;
        } while (true);
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onStart() {
        super.onStart();
        JdLog.logAndPersist(fragment.className, "");
        if (!showLoading) {
            JDBaseFragment.showLoading(fragment.activity);
        }
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // A response arriving after the activity is finishing or the fragment is detached is
        // dropped before any view is touched.
        if (fragment.activity.isFinishing() || !fragment.isAdded()) {
            return;
        }
        JdLog.logAndPersist(fragment.className, responseString);
        if (ApiResponseHandler.handleApiResult(fragment.activity, responseString)) {
            try {
                String s = new JSONObject(responseString).getString("result");
                List<BodyFatDataDetailInfo> detailInfos = new Gson().fromJson(s, new BodyfatListTypeToken(this).getType());
                // A null or empty list leaves the pager as it is and only shows a toast.
                if (detailInfos == null || detailInfos.size() <= 0) {
                    CustomerToast.makeText(fragment.activity, clearExisting ? "\u60a8\u8fd8\u6ca1\u6709\u4f53\u8102\u8bb0\u5f55\u54e6~" : "\u6ca1\u6709\u66f4\u591a\u5386\u53f2\u8bb0\u5f55\u4e86", Toast.LENGTH_SHORT).show();
                } else {
                    if (clearExisting) {
                        fragment.pagerAdapter.getItems().clear();
                    }
                    // Sorted oldest first, so the newest record sits at the highest index among
                    // the new pages.
                    Collections.sort(detailInfos, new BodyfatTimeComparator(this));
                    fragment.pagerAdapter.prependItems(detailInfos);
                    fragment.pagerAdapter.notifyDataSetChanged();
                    // With 5 pages already loaded and 3 new ones, getCount() is 8, so position 3
                    // is the page just after the new records; after a clear, getCount() equals 3
                    // and position 2 selects the newest record.
                    int position = (fragment.pagerAdapter.getCount() > detailInfos.size()) ? detailInfos.size() : detailInfos.size() - 1;
                    fragment.viewPager.setCurrentItem(position, false);
                    fragment.showItemTime(position);
                }
            } catch (JSONException e) {
                CustomerToast.makeText(fragment.activity, "", 1000).show();
            }
        }
        JdLog.logAndPersist(fragment.className, responseString + "");
    }
}
