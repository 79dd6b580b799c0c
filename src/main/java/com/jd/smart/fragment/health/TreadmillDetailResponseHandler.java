/*
 * Handles a treadmill detail request for TreadmillItemFragment. On start it logs the parameters
 * and shows loading unless this is a load-more request. On finish it hides loading, ends the
 * pull-to-refresh, shows the root view and removes the chart fragment of every period other than
 * currentTab. On success it parses the body into TreadmillDetailData, stamps the request range
 * onto the first item, carries the previous day totals over for load-more, and hands the list to
 * the adapter. Failures are logged and a toast is shown.
 */
package com.jd.smart.fragment.health;

import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.treadmill.TreadmillDetailData;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class TreadmillDetailResponseHandler extends TextResponseHandler {
    final TreadmillItemFragment fragment;
    final Map requestParams;
    /**
     * Set for incremental loads: no loading indicator is shown, and the new first item is linked
     * to the totals of the previous last item.
     */
    final boolean loadMore;
    final boolean clearExisting;
    final String startTime;
    final String endTime;

    TreadmillDetailResponseHandler(TreadmillItemFragment f,
                                   Map params,
                                   boolean isLoadMore,
                                   boolean clear,
                                   String start,
                                   String end) {
        this.fragment = f;
        this.requestParams = params;
        this.loadMore = isLoadMore;
        this.clearExisting = clear;
        this.startTime = start;
        this.endTime = end;
    }

    @Override
    public void onStart() {
        super.onStart();
        JdLog.logAndPersist(fragment.className, "" + requestParams.toString());
        if (!loadMore) {
            JDBaseFragment.showLoading(fragment.activity);
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JdLog.logAndPersist(fragment.className, "");
        JDBaseFragment.hideLoading(fragment.activity);
        fragment.refreshScrollView.onRefreshComplete();
        fragment.rootView.setVisibility(View.VISIBLE);

        // remove obsoleted fragments
        for (String t : fragment.periods) {
            if (t != fragment.currentTab) {
                fragment.removeChartFragment(t);
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        // Nothing is touched once the activity is finishing or the fragment has been detached.
        if (fragment.activity.isFinishing() || !fragment.isAdded()) {
            return;
        }

        JdLog.logAndPersist(fragment.className, content);
        if (ApiResponseHandler.handleApiResult(fragment.activity, content)) {
            try {
                // parse
                JSONObject obj = new JSONObject(content);
                String _data = obj.getString("");
                Gson gson = new Gson();
                List<TreadmillDetailData> list = gson.fromJson(_data, new TreadmillDetailListType(this).getType());
                // A null or empty list leaves the adapter and the pager unchanged.
                if (list != null && list.size() > 0) {
                    if (clearExisting == true) {
                        fragment.pagerAdapter.getItems().clear();
                    }

                    list.get(0).sport_start_time = this.startTime;
                    list.get(0).sport_end_time = this.endTime;

                    final List<TreadmillDetailData> currentList = fragment.pagerAdapter.getItems();
                    // The last current item's day totals become the new first item's pre_ totals;
                    // for example, a last item with 5000 day steps gives pre_sport_steps_day_total
                    // 5000. This runs after any clearing, so when clearExisting is set the list is
                    // already empty and nothing is carried over.
                    if (loadMore && currentList.size() > 0) {
                        list.get(0).pre_sport_steps_day_total = currentList.get(currentList.size() - 1).sport_steps_day_total;
                        list.get(0).pre_sport_meters_day_total = currentList.get(currentList.size() - 1).sport_meters_day_total;
                        list.get(0).pre_sport_calories_day_total = currentList.get(currentList.size() - 1).sport_calories_day_total;
                    }

                    // A leading null placeholder page is removed from the current items before the
                    // new list is set.
                    if (currentList != null && !currentList.isEmpty()
                            && currentList.get(0).isNullPage) {
                        currentList.remove(0);
                    }

                    // The adapter takes the parsed list, then the pager jumps to position 1
                    // without animation and the date is updated for that same position.
                    fragment.pagerAdapter.setItems(list);
                    fragment.pagerAdapter.notifyDataSetChanged();
                    fragment.viewPager.setCurrentItem(1, false);
                    fragment.updateDate(1);
                }
            } catch (JSONException e) {
                CustomerToast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
            }
        }

        JdLog.logAndPersist(fragment.className, "" + content);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
        JdLog.logAndPersist(fragment.className, "" + content);
        CustomerToast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
    }
}
