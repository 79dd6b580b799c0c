/*
 * Handles the response to a body-fat history request for BodyFatOneDayFragment. It shows and hides
 * the loading indicator around the call, parses the "result" array into BodyFatDataDetailInfo
 * items, sorts them and hands them to the fragment's pager adapter, then repositions the pager.
 * isRefresh suppresses the loading dialog. isInitialLoad decides whether existing pages are
 * cleared first and which empty-result message is shown. Results that arrive after the activity is
 * finishing or the fragment is detached are dropped.
 */
package com.jd.smart.fragment.health;

import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.view.CustomerToast;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class HistoryResponseHandler extends TextResponseHandler {
    final BodyFatOneDayFragment fragment;
    /**
     * When true, onStart skips the loading dialog, but onFinish still calls hideLoading.
     */
    final boolean isRefresh;
    /**
     * When true, existing adapter data is cleared before the new items are inserted, and an empty
     * result shows the first-load message instead of the no-more-history one.
     */
    final boolean isInitialLoad;

    HistoryResponseHandler(BodyFatOneDayFragment bodyfataggregatefragment, boolean flag, boolean flag1)
    {
        fragment = bodyfataggregatefragment;
        isRefresh = flag;
        isInitialLoad = flag1;
    }

    @Override
    public void onFailure(int i, Header aheader[], String s, Throwable throwable)
    {
        JdLog.logAndPersist(fragment.className, (new StringBuilder()).append("").append(s).toString());
        CustomerToast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish()
    {
        super.onFinish();
        JDBaseFragment.hideLoading(fragment.activity);
        JdLog.logAndPersist(fragment.className, "");
    }


    @Override
    public void onStart()
    {
        super.onStart();
        JdLog.logAndPersist(fragment.className, "");
        if (!isRefresh)
            JDBaseFragment.showLoading(fragment.activity);
    }

    @Override
    public void onSuccess(int i, Header aheader[], String s)
    {
        // Both guards stop toasts and pager updates from touching a finishing activity or a
        // detached fragment.
        if (fragment.activity.isFinishing())
            return;
        if (!fragment.isAdded())
            return;
        JdLog.logAndPersist(fragment.className, s);
        // The body is parsed only when handleApiResult accepts it; otherwise control goes straight
        // to the final log.
        if (ApiResponseHandler.handleApiResult(fragment.activity, s))
        {
            try
            {
                String resultJson = (new JSONObject(s)).getString("result");
                // The TypeToken subclass carries the element type, so Gson builds
                // BodyFatDataDetailInfo objects rather than generic maps.
                List list = (List)(new Gson()).fromJson(resultJson, (new HistoryListTypeToken(this)).getType());
                if (list != null && list.size() > 0)
                {
                    if (isInitialLoad)
                        fragment.pagerAdapter.getData().clear();
                    Collections.sort(list, new BodyFatHistoryComparator(this));
                    fragment.pagerAdapter.prependItems((ArrayList) list);
                    fragment.pagerAdapter.notifyDataSetChanged();
                    int j = list.size() - 1;
                    boolean flag;
                    // flag, which enables the animated scroll, is true only when the adapter
                    // already held pages before this batch.
                    if (fragment.pagerAdapter.getCount() == list.size())
                        flag = false;
                    else
                        flag = true;
                    // Example: with 3 fetched items and 8 pages in total, the pager first jumps to
                    // page 3 without animation, then scrolls with animation to page 2 (j = 3 - 1).
                    // With 3 items and 3 pages it jumps straight to page 2.
                    if (fragment.pagerAdapter.getCount() > list.size())
                    {
                        int k = list.size();
                        fragment.pager.setCurrentItem(k, false);
                    }
                    fragment.pager.setCurrentItem(j, flag);
                } else
                {
                    String emptyMessage;
                    if (isInitialLoad)
                        emptyMessage = "\u60A8\u8FD8\u6CA1\u6709\u4F53\u8102\u8BB0\u5F55\u54E6~";
                    else
                        emptyMessage = "\u6CA1\u6709\u66F4\u591A\u5386\u53F2\u8BB0\u5F55\u4E86";
                    CustomerToast.makeText(fragment.activity, emptyMessage, Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException jsonexception)
            {
                // A body that cannot be read as JSON, or that has no result field, ends here with
                // a toast instead of a crash.
                CustomerToast.makeText(fragment.activity, "", 1000).show();
            }
        }
        // Runs on every path after the two early returns, including responses that handleApiResult
        // rejects.
        JdLog.logAndPersist(fragment.className, (new StringBuilder()).append("").append(s).toString());
    }
}
