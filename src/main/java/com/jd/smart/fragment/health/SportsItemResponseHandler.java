/*
 * Handles the HTTP response to a sports detail request for SportsItemFragment. On start it logs
 * the request parameters. On success it parses the body with Gson into SportDetailDataInfo items,
 * stamps the request range onto the first item and appends the items to the pager adapter.
 * onFinish runs the UI cleanup: it hides loading, shows the root view, ends the pull-to-refresh
 * and removes the fragment of every period except currentTag. Failures are logged and a toast is
 * shown.
 */
package com.jd.smart.fragment.health;

import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.SportDetailDataInfo;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SportsItemResponseHandler extends TextResponseHandler {
    final SportsItemFragment sportsFragment;
    /**
     * When true, the adapter's items are emptied before the new ones are appended, so the result
     * replaces the pages instead of extending them.
     */
    final boolean clearExisting;
    /**
     * The requested range is copied onto the first parsed item on success.
     */
    final String startTime;
    final String endTime;
    final Map requestParams;

    SportsItemResponseHandler(SportsItemFragment f, Map params, boolean clear, String start, String end) {
        this.sportsFragment = f;
        this.requestParams = params;
        this.clearExisting = clear;
        this.startTime = start;
        this.endTime = end;
    }

    @Override
    public void onStart() {
        super.onStart();
        JdLog.logAndPersist(sportsFragment.className, "" + requestParams.toString());
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JdLog.logAndPersist(sportsFragment.className, "");
        JDBaseFragment.hideLoading(sportsFragment.activity);
        sportsFragment.rootView.setVisibility(View.VISIBLE);
        sportsFragment.refreshScrollView.onRefreshComplete();

        // remove obsoleted fragments
        for (String t : sportsFragment.periods) {
            if (t != sportsFragment.currentTag) {
                sportsFragment.removeFragment(t);
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String content) {
        // The response can arrive after the screen has gone away, so nothing is touched for a
        // finishing activity or a detached fragment.
        if (sportsFragment.activity.isFinishing() || !sportsFragment.isAdded()) {
            return;
        }

        JdLog.logAndPersist(sportsFragment.className, content);
        // Parsing goes ahead only when handleApiResult accepts the body.
        if (ApiResponseHandler.handleApiResult(sportsFragment.activity, content)) {
            try {
                // parse
                JSONObject obj = new JSONObject(content);
                String _data = obj.getString("");
                Gson gson = new Gson();
                ArrayList<SportDetailDataInfo> list = gson.fromJson(_data, new SportDetailListType(this).getType());
                // A null or empty list leaves the adapter and the pager position untouched.
                if (list != null && list.size() > 0) {
                    if (clearExisting) {
                        sportsFragment.pagerAdapter.getItems().clear();
                    }

                    list.get(0).sport_start_time = startTime;
                    list.get(0).sport_end_time = endTime;

                    final ArrayList<SportDetailDataInfo> currentList = sportsFragment.pagerAdapter.getItems();
                    // A leading null placeholder page is dropped before the real items are added,
                    // so it does not remain as page 0.
                    if (currentList != null && !currentList.isEmpty()
                            && currentList.get(0).isNullPage) {
                        currentList.remove(0);
                    }

                    sportsFragment.pagerAdapter.addItems(list);
                    sportsFragment.pagerAdapter.notifyDataSetChanged();
                    // Jumps to position 1 without animation and refreshes the date header for that
                    // same position.
                    sportsFragment.viewPager.setCurrentItem(1, false);
                    sportsFragment.updateDateHeader(1);
                }
            } catch (JSONException e) {
                CustomerToast.makeText(sportsFragment.activity, "", Toast.LENGTH_SHORT).show();
            }
        }

        JdLog.logAndPersist(sportsFragment.className, "" + content);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {

        JdLog.logAndPersist(sportsFragment.className, "" + content);
        CustomerToast.makeText(sportsFragment.activity, "", Toast.LENGTH_SHORT).show();
    }
}
