/*
 * Handles the reply for one period of body-fat chart data for a BodyFatCommonFragment. onSuccess
 * decodes "result" and keeps one record per run of same-day records. It sorts them, wraps them
 * with the period's start and end times into a BodyFatChartBean, prepends it to pagerAdapter and
 * moves the pager to item 0. Unlike the other chart handlers, it logs nothing after parsing and
 * shows a toast when handleApiResult rejects the reply.
 */
package com.jd.smart.fragment.health;

import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.BodyFatChartBean;
import com.jd.smart.model.health.BodyFatDataDetailInfo;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BodyFatChartResponse extends TextResponseHandler {

    final BodyFatCommonFragment fragment;
    final boolean silent;
    final boolean clearBeforeAdd;
    final String startDate;
    final String endDate;

    BodyFatChartResponse(BodyFatCommonFragment bodyfatcommonfragment, boolean silent, boolean clearBeforeAdd, String startDate, String endDate) {
        fragment = bodyfatcommonfragment;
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
        // A reply for a finishing activity or a detached fragment returns before touching any
        // view.
        if (fragment.activity.isFinishing() || !fragment.isAdded())
            return;
        JdLog.logAndPersist(fragment.className, s);
        if (ApiResponseHandler.handleApiResult(fragment.activity, s))
            try {
                JSONObject jsonobject = new JSONObject(s);
                Gson gson = new Gson();
                List list = (List) gson.fromJson(jsonobject.getString("result"), new BodyFatChartTypeToken(this).getType());
                // The clear runs before the emptiness check, so with clearBeforeAdd an empty
                // result still empties pagerAdapter.
                if (clearBeforeAdd)
                    fragment.pagerAdapter.getData().clear();
                List list1;
                if (list != null && list.size() > 0) {
                    // keep only the first record of each day, with its time reduced to the date
                    list1 = new ArrayList();
                    BodyFatDataDetailInfo bodyFatDataDetailInfo = (BodyFatDataDetailInfo) list.get(0);
                    // Converting to yyyy-MM-dd and back drops the time of day, so each kept record
                    // carries only its date, written in the full timestamp pattern.
                    bodyFatDataDetailInfo.times_tamp = DateUtils.convertDateFormat("yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ssZ", DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd", bodyFatDataDetailInfo.times_tamp));
                    list1.add(bodyFatDataDetailInfo);
                    // Each record is compared with the one just before it, so only adjacent
                    // same-day records collapse. Day A, day A, day B keeps the first A and the B,
                    // while A, B, A keeps all three.
                    for (int n = 0; n < list.size() - 1; n++) {
                        String t = DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd", ((BodyFatDataDetailInfo) (list.get(n))).times_tamp);
                        BodyFatDataDetailInfo bodyFatDataDetailInfo1 = (BodyFatDataDetailInfo) list.get(n + 1);
                        String t2 = DateUtils.convertDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd", bodyFatDataDetailInfo1.times_tamp);
                        if (!t.equals(t2)) {
                            bodyFatDataDetailInfo1.times_tamp = DateUtils.convertDateFormat("yyyy-MM-dd", "yyyy-MM-dd'T'HH:mm:ssZ", t2);
                            list1.add(bodyFatDataDetailInfo1);
                        }
                    }
                    // Sorting happens after collapsing, so same-day runs are found in the server's
                    // order, not the comparator's.
                    Collections.sort(list1, new RecordTimeComparator(this));
                } else {
                    // A null or empty result leaves the bean's list null, while a page is still
                    // added for the period.
                    list1 = null;
                }
                BodyFatChartBean bodyfatchartbean = new BodyFatChartBean();
                bodyfatchartbean.list = (ArrayList) list1;
                bodyfatchartbean.start_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", startDate).getTime();
                bodyfatchartbean.end_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", endDate).getTime();
                List<BodyFatChartBean> list2 = new ArrayList<>();
                list2.add(bodyfatchartbean);
                fragment.pagerAdapter.prependItems(list2);
                fragment.pagerAdapter.notifyDataSetChanged();
                // One bean is added. With 5 pages the pager jumps to item 1, then scrolls smoothly
                // to item 0. With one page it sets item 0 without animation.
                if (fragment.pagerAdapter.getCount() > list2.size())
                    fragment.pager.setCurrentItem(list2.size(), false);
                int i1 = list2.size() - 1;
                boolean smoothScroll = fragment.pagerAdapter.getCount() != list2.size();
                fragment.pager.setCurrentItem(i1, smoothScroll);
            } catch (JSONException jsonexception) {
                CustomerToast.makeText(fragment.activity, "", 1000).show();
            }
        else
            CustomerToast.makeText(fragment.activity, "", 1000).show();
    }
}
