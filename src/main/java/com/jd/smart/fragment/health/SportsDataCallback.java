/*
 * Loads sports data for a date range into SportsCommonFragment's pager. onSuccess parses the
 * result array and folds the steps, meters and calories series into one SportChartBean. That bean
 * also takes the range bounds and the fragment's timeRate, and is then added as a page. The
 * success path runs only while the activity is alive and the fragment is added. onFinish hides the
 * loading indicator whether or not pages changed.
 */
package com.jd.smart.fragment.health;

import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.health.SportChartBean;
import com.jd.smart.model.health.SportDetailDataInfo;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.DateUtils;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SportsDataCallback extends TextResponseHandler {
    final SportsCommonFragment fragment;
    /**
     * Boxed flag that is unboxed in onSuccess, so it must not be null; true empties the pager
     * before the new page goes in.
     */
    final Boolean clearExisting;
    /**
     * Range bounds in yyyy-MM-dd'T'HH:mm:ssZ form, with Z an offset such as +0800, parsed into
     * start_date and end_date.
     */
    final String startDate;
    final String endDate;

    SportsDataCallback(SportsCommonFragment fragment, Boolean clearExisting, String startDate, String endDate) {
        this.fragment = fragment;
        this.clearExisting = clearExisting;
        this.startDate = startDate;
        this.endDate = endDate;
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
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onStart() {
        super.onStart();
        JdLog.logAndPersist(fragment.className, "");
    }

    @Override // com.jd.smart.http.TextResponseHandler
    public void onSuccess(int statusCode, Header[] headers, String responseString) {

        if (fragment.activity.isFinishing() || !fragment.isAdded()) {
            return;
        }
        JdLog.logAndPersist(fragment.className, responseString);
        if (ApiResponseHandler.handleApiResult(fragment.activity, responseString)) {
            try {
                String sportData = new JSONObject(responseString).getString("result");
                ArrayList<SportDetailDataInfo> sportDetailDataInfos = new Gson().fromJson(sportData, new SportsDataTypeToken(this).getType());
                // The pager is cleared only after non-empty data is confirmed, so an empty
                // response never blanks the screen; the early return also skips the final log
                // line.
                if (sportDetailDataInfos != null && sportDetailDataInfos.size() > 0) {
                    if (clearExisting) {
                        fragment.pagerAdapter.getItems().clear();
                    }
                } else {
                    // no data for the range: the pages shown stay as they are
                    return;
                }
                SportChartBean sportChartBean = new SportChartBean();
                // With exactly three entries, each is matched by data_type, and an entry with
                // another type leaves its field null. Any other count uses the first entry for all
                // three series, so a single steps entry also fills meters and calories.
                if (sportDetailDataInfos.size() == 3) {
                    for (SportDetailDataInfo sportDetailDataInfo : sportDetailDataInfos) {
                        if ("steps".equals(sportDetailDataInfo.data_type)) {
                            sportChartBean.steps_datainfo = sportDetailDataInfo;
                        } else if ("meters".equals(sportDetailDataInfo.data_type)) {
                            sportChartBean.meters_datainfo = sportDetailDataInfo;
                        } else if ("calories".equals(sportDetailDataInfo.data_type)) {
                            sportChartBean.calories_datainfo = sportDetailDataInfo;
                        }
                    }
                } else {
                    sportChartBean.steps_datainfo = sportDetailDataInfos.get(0);
                    sportChartBean.meters_datainfo = sportDetailDataInfos.get(0);
                    sportChartBean.calories_datainfo = sportDetailDataInfos.get(0);
                }

                sportChartBean.start_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", this.startDate).getTime();
                sportChartBean.end_date = DateUtils.parseDate("yyyy-MM-dd'T'HH:mm:ssZ", this.endDate).getTime();
                // timerate is taken from the fragment when the response arrives, not when the
                // request was made.
                sportChartBean.timerate = fragment.timeRate;

                ArrayList<SportChartBean> sportChartBeans = new ArrayList<SportChartBean>();
                sportChartBeans.add(sportChartBean);

                fragment.pagerAdapter.addItems(sportChartBeans);
                fragment.pagerAdapter.notifyDataSetChanged();
                // With getCount() of 2 after adding, the pager jumps to index 1 without animation,
                // then moves to index 0 with animation; with a count of 1, it goes straight to 0
                // without animation.
                if (fragment.pagerAdapter.getCount() > sportChartBeans.size()) {
                    fragment.pager.setCurrentItem(sportChartBeans.size(), false);
                }
                int position = sportChartBeans.size() - 1;
                fragment.pager.setCurrentItem(position, fragment.pagerAdapter.getCount() != sportChartBeans.size());
            } catch (JSONException e) {
                CustomerToast.makeText(fragment.activity, "", 1000).show();
            }
        }

        JdLog.logAndPersist(fragment.className, responseString + "");


    }
}
