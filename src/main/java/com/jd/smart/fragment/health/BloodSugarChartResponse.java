/*
 * Handles the reply for one period of blood-sugar chart data for a BloodSugarCommonFragment.
 * onSuccess decodes "result" into BloodDataDetailInfo records and removes those the filter
 * rejects. It then wraps the rest, with the period's start and end times, into one BloodChartBean,
 * prepends it to the adapter and moves the pager to item 0. onStart and onFinish show and hide the
 * loading indicator, and the show is skipped when silent is set.
 */
package com.jd.smart.fragment.health;

import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.config.HealthLabels;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.BloodChartBean;
import com.jd.smart.model.health.BloodDataDetailInfo;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class BloodSugarChartResponse extends TextResponseHandler {

    final BloodSugarCommonFragment fragment;
    final boolean silent;
    final boolean clearBeforeAdd;
    final String startDate;
    final String endDate;

    BloodSugarChartResponse(BloodSugarCommonFragment bloodsugarcommonfragment, boolean silent, boolean clearBeforeAdd, String startDate, String endDate) {
        fragment = bloodsugarcommonfragment;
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
        // A reply for a finishing activity or a detached fragment is dropped before any view or
        // log is touched.
        if (fragment.activity.isFinishing() || !fragment.isAdded())
            return;
        JdLog.logAndPersist(fragment.className, s);
        if (ApiResponseHandler.handleApiResult(fragment.activity, s)) {
            try {
                JSONObject jsonobject = new JSONObject(s);
                Gson gson = new Gson();
                List list = (List) gson.fromJson(jsonobject.getString("result"), new BloodSugarChartTypeToken(this).getType());
                // The adapter is cleared before the null check, so with clearBeforeAdd a null
                // result still empties it and leaves one page whose list is null.
                if (clearBeforeAdd)
                    fragment.adapter.getItems().clear();
                if (list != null) {
                    // drop records without a known meal time or with an out-of-range glucose value
                    List list1 = new ArrayList();
                    // This first pass only collects the rejected records. Removing them while
                    // iterating list would throw ConcurrentModificationException, so removal waits
                    // for the second loop.
                    Iterator iterator = list.iterator();
                    BloodDataDetailInfo bloodDataDetailInfo;
                    do {
                        if (!iterator.hasNext())
                            break;
                        bloodDataDetailInfo = (BloodDataDetailInfo) iterator.next();
                        if ("".equals(HealthLabels.getMealTimeName(bloodDataDetailInfo.measure_time_type)))
                            list1.add(bloodDataDetailInfo);
                        // A glucose_value of exactly 100 is rejected. A record failing both tests
                        // is collected twice, and its second remove finds no match and leaves the
                        // list unchanged.
                        if (bloodDataDetailInfo.glucose_value >= 100F)
                            list1.add(bloodDataDetailInfo);
                    } while (true);
                    BloodDataDetailInfo bloodDataDetailInfo1;
                    // List.remove(Object) drops the first element equal to each collected record.
                    for (Iterator removeIterator = list1.iterator(); removeIterator.hasNext(); list.remove(bloodDataDetailInfo1))
                        bloodDataDetailInfo1 = (BloodDataDetailInfo) removeIterator.next();

                }
                BloodChartBean bloodchartbean = new BloodChartBean();
                // Gson builds an ArrayList for a List type, and this cast relies on that.
                bloodchartbean.list = (ArrayList) list;
                bloodchartbean.start_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", startDate).getTime();
                bloodchartbean.end_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", endDate).getTime();
                ArrayList<BloodChartBean> arraylist = new ArrayList<>();
                arraylist.add(bloodchartbean);
                fragment.adapter.prependItems(arraylist);
                fragment.adapter.notifyDataSetChanged();
                // One bean is added, so arraylist.size() is 1. With 4 pages the pager jumps to
                // item 1, then scrolls smoothly to item 0. With only this page it sets item 0
                // without animation.
                if (fragment.adapter.getCount() > arraylist.size())
                    fragment.pager.setCurrentItem(arraylist.size(), false);
                int j = arraylist.size() - 1;
                boolean smoothScroll = fragment.adapter.getCount() != arraylist.size();
                fragment.pager.setCurrentItem(j, smoothScroll);
            } catch (JSONException jsonexception) {
                CustomerToast.makeText(fragment.activity, "", 1000).show();
            }
        }
        JdLog.logAndPersist(fragment.className, (new StringBuilder()).append("").append(s).toString());
    }
}
