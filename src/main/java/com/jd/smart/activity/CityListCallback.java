/*
 * Handles the city list response for ChangeCityActivity and writes the parsed data straight into
 * that activity's fields. The raw body is cached in preferences first. The arrays of hot cities
 * under result.hostlist then fill the hot city grid. The groups under result.citylist are
 * flattened into one list, sorted with the activity's pinyin comparator and bound to the list
 * view. The loading indicator appears only when showProgress is set, but onFinish hides it either
 * way.
 */
package com.jd.smart.activity;

import android.widget.Toast;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.adapter.CityAdapter;
import com.jd.smart.adapter.HotCityAdapter;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.CityListItem;
import com.jd.smart.model.dev.HotCityItem;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.CustomerToast;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CityListCallback extends TextResponseHandler {
    final ChangeCityActivity changeCityActivity;
    /**
     * Set by the caller; false loads the list without showing the loading indicator.
     */
    final boolean showProgress;

    CityListCallback(final ChangeCityActivity changeCityActivity, final boolean showProgress) {
        this.changeCityActivity = changeCityActivity;
        this.showProgress = showProgress;
    }
    
    @Override
    public void onFailure(final int statusCode, final Header[] headers, final String response, final Throwable throwable) {
        // A failure only shows a toast, so the cached list and the current adapters stay as they
        // were.
        CustomerToast.makeText(this.changeCityActivity.activity, "", Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onFinish() {
        super.onFinish();
        // Runs whether or not onStart showed the indicator.
        JDBaseActivity.hideLoading(this.changeCityActivity.activity);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        if (this.showProgress) {
            JDBaseActivity.showLoading(this.changeCityActivity.activity);
        }
    }
    
    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final String response) {
        JdLog.logAndPersist("loadCityList", response);
        if (ApiResponseHandler.isApiSuccess(this.changeCityActivity.activity, response)) {
            try {
                // The whole body is cached before any parsing, so a body that passes the API check
                // but then fails to parse is still stored under city/allCity.
                PreferenceUtil.putValue(this.changeCityActivity.activity, "city", "allCity", response);
                final JSONArray jsonArray = new JSONObject(response).getJSONObject("result").getJSONArray("hostlist");
                // A new list is made on every success, so an empty hostlist leaves the activity
                // with an empty list while the grid keeps its earlier adapter.
                this.changeCityActivity.hotCityItems = new ArrayList();
                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        // hostlist is an array of arrays, and each inner object becomes one
                        // HotCityItem.
                        final JSONArray hotCityGroup = jsonArray.optJSONArray(i);
                        for (int j = 0; j < hotCityGroup.length(); ++j) {
                            final HotCityItem hotCityItem = new HotCityItem();
                            hotCityItem.setHotCityName(hotCityGroup.getJSONObject(j).optString("name_cn"));
                            hotCityItem.setHot_area_id(hotCityGroup.getJSONObject(j).optString("area_id"));
                            this.changeCityActivity.hotCityItems.add(hotCityItem);
                        }
                        (this.changeCityActivity.hotCityAdapter = new HotCityAdapter(this.changeCityActivity.activity)).setList(this.changeCityActivity.hotCityItems);
                        this.changeCityActivity.hotCityGrid.setAdapter(this.changeCityActivity.hotCityAdapter);
                    }
                }
                final JSONArray cityGroups = new JSONObject(response).getJSONObject("result").getJSONArray("citylist");
                // The list is cleared in place rather than replaced, so the same list object is
                // reused across loads. An empty citylist leaves it empty and does not touch the
                // list view's adapter.
                this.changeCityActivity.cityItems.clear();
                if (cityGroups.length() != 0) {
                    for (int k = 0; k < cityGroups.length(); ++k) {
                        final JSONArray cityGroup = cityGroups.optJSONArray(k);
                        for (int l = 0; l < cityGroup.length(); ++l) {
                            final CityListItem cityListItem = new CityListItem();
                            final String cityCode = cityGroup.getJSONObject(l).optString("area_id");
                            final String cityName = cityGroup.getJSONObject(l).optString("name_cn");
                            final String allPY = cityGroup.getJSONObject(l).optString("name_en");
                            final String firstPY = cityGroup.getJSONObject(l).optString("first");
                            cityListItem.setCityCode(cityCode);
                            cityListItem.setCityName(cityName);
                            cityListItem.setFirstPY(firstPY);
                            // The first-letter field is stored both as firstPY and as the sort
                            // letters.
                            cityListItem.setSortLetters(firstPY);
                            cityListItem.setAllPY(allPY);
                            this.changeCityActivity.cityItems.add(cityListItem);
                        }
                    }
                    // The list is sorted before the adapter is created, so the list view receives
                    // the items already in comparator order.
                    Collections.sort(this.changeCityActivity.cityItems, this.changeCityActivity.pinyinComparator);
                    this.changeCityActivity.cityAdapter = new CityAdapter(this.changeCityActivity.activity, this.changeCityActivity.cityItems);
                    this.changeCityActivity.cityListView.setAdapter(this.changeCityActivity.cityAdapter);
                }
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
