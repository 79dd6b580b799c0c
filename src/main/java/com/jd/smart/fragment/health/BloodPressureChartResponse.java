/*
 * Handles the HTTP reply for one period of blood-pressure chart data on behalf of a
 * BloodPressureCommonFragment. onStart shows a loading indicator unless silent is set, and
 * onFinish hides it. onSuccess decodes the "result" array into one BloodPressureChartBean stamped
 * with the period's start and end times, adds it to the fragment's adapter and moves the pager to
 * item 0. The constructor's flags decide whether earlier chart pages are dropped first.
 */
package com.jd.smart.fragment.health;

import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.BloodPressureChartBean;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BloodPressureChartResponse extends TextResponseHandler {

    final BloodPressureCommonFragment fragment;
    final boolean silent;
    final boolean clearBeforeAdd;
    /**
     * Start and end of the requested period; both must match the yyyy-MM-dd'T'HH:mm:ssZ pattern
     * that onSuccess parses them with.
     */
    final String startDate;
    final String endDate;

    BloodPressureChartResponse(BloodPressureCommonFragment fragment, boolean silent, boolean clearBeforeAdd, String startDate, String endDate) {
        this.fragment = fragment;
        this.silent = silent;
        this.clearBeforeAdd = clearBeforeAdd;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void onFailure(int i, Header headers[], String s, Throwable throwable) {
        JdLog.logAndPersist(fragment.className, (new StringBuilder()).append("").append(s).toString());
        CustomerToast.makeText(fragment.activity, "", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseFragment.hideLoading(fragment.activity);
        JdLog.logAndPersist(fragment.className, "");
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
        // A reply that arrives after the activity started finishing or the fragment was detached
        // is ignored before any view is touched, so even the log lines below are skipped.
        if (fragment.activity.isFinishing() || !fragment.isAdded())
            return;
        JdLog.logAndPersist(fragment.className, s);
        // The body is parsed only when handleApiResult returns true.
        if (ApiResponseHandler.handleApiResult(fragment.activity, s)) {
            try {
                JSONObject jsonobject = new JSONObject(s);
                Gson gson = new Gson();
                ArrayList arraylist = (ArrayList) gson.fromJson(jsonobject.getString("result"), new BloodPressureListTypeToken(this).getType());
                // With clearBeforeAdd every chart page already held is dropped, so the new period
                // becomes the only page.
                if (clearBeforeAdd)
                    fragment.adapter.getChartBeans().clear();
                BloodPressureChartBean bloodpressurechartbean = new BloodPressureChartBean();
                bloodpressurechartbean.list = arraylist;
                bloodpressurechartbean.start_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", startDate).getTime();
                bloodpressurechartbean.end_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", endDate).getTime();
                List<BloodPressureChartBean> list = new ArrayList<>();
                list.add(bloodpressurechartbean);
                fragment.adapter.addChartBeans(list);
                fragment.adapter.notifyDataSetChanged();
                // Only one bean is added, so list.size() is 1. With 3 pages the pager first jumps
                // to item 1 without animation, then scrolls smoothly to item 0. With a single page
                // the jump is skipped and item 0 is set without animation.
                if (fragment.adapter.getCount() > list.size())
                    fragment.pager.setCurrentItem(list.size(), false);
                int j = list.size() - 1;
                boolean smoothScroll = fragment.adapter.getCount() != list.size();
                fragment.pager.setCurrentItem(j, smoothScroll);
            } catch (JSONException jsonexception) {
                CustomerToast.makeText(fragment.activity, "", 1000).show();
            }
        }
        JdLog.logAndPersist(fragment.className, (new StringBuilder()).append("").append(s).toString());
    }
}
