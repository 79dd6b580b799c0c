/*
 * Handles the response to the recipe list request made by HealthFoodCtrler.loadData, showing the
 * controller's loading view from start to finish. On success, while the host fragment is attached
 * and the API result check passes, it parses the "result" JSON array into the controller's
 * programs list. It then pads the list with nulls to fill every four-slot page, caps it at twelve
 * entries, refreshes the adapter and rebuilds the page dots.
 */
package com.jd.smart.ctrler.health;

import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.model.health_program.ProgramModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class FoodListCallback extends TextResponseHandler {

    final HealthFoodCtrler owner;

    FoodListCallback(HealthFoodCtrler owner) {
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        owner.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        owner.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String responseString) {
        // A response that arrives after the fragment is detached is dropped, so no views or child
        // fragments are touched.
        if (owner.fragment.isAdded()) {
            if (ApiResponseHandler.handleApiResult(owner.context, responseString) == false) {
                return;
            }
            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                ArrayList<ProgramModel> datas = gson.fromJson(
                        jsonObject.getString("result"),
                        new ProgramListTypeToken(this).getType());
                // An empty or missing result keeps the previous list, and the padding below works
                // from whatever the list holds.
                if (null != datas && !datas.isEmpty()) {
                    owner.programs.clear();
                    owner.programs.addAll(datas);
                }
                // getCount rounds up, so with 5 programs pageCount is 2 and three nulls are
                // appended to reach 8; every index getItem reads on the last page then exists.
                int pageCount = owner.adapter.getCount();
                //转换页面后如果item数小于所有的view，则添加空item
                if(owner.programs.size()<pageCount*4){
                    for(int i=owner.programs.size();i<pageCount*4;i++){
                        owner.programs.add(null);
                    }
                }
                //移除超过12个的元素
                if (owner.programs.size() > 12) {
                    // Removal runs from the end so lower indexes stay put; twelve equals the
                    // page_size loadData requests, three pages of four.
                    for (int i = owner.programs.size()-1; i >= 12; i--) {
                        owner.programs.remove(i);
                    }
                }
                // The adapter returns POSITION_NONE, so every page fragment is rebuilt from the
                // updated list.
                owner.adapter.notifyDataSetChanged();
                owner.buildIndicators();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request failures are ignored, leaving the current list and pages as they were.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
    }
}
