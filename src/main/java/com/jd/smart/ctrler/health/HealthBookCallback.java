/*
 * Handles the response to HealthBookCtrler.loadData, showing the controller's loading view from
 * start to finish. When the host fragment is still attached and the API result check passes, it
 * parses the "result" JSON array with BookListTypeToken and replaces the controller's shared
 * programs list. It then pads the list with nulls so the last two-item page is full, caps it at
 * six items, notifies the adapter and redraws the indicator dots.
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

class HealthBookCallback extends TextResponseHandler {

    final HealthBookCtrler owner;

    HealthBookCallback(HealthBookCtrler owner) {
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
        // Responses arriving after the fragment is detached are dropped, so no views or child
        // fragments are updated.
        if (owner.fragment.isAdded()) {
            if (ApiResponseHandler.handleApiResult(owner.context, responseString) == false) {
                return;
            }
            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // getString throws JSONException when "result" is absent; the catch below then
                // skips the whole update.
                ArrayList<ProgramModel> datas = gson.fromJson(jsonObject.getString("result"), new BookListTypeToken(this).getType());
                // An empty or missing result keeps the old list, and the padding below works from
                // the current list size.
                if (null != datas && !datas.isEmpty()) {
                    owner.programs.clear();
                    owner.programs.addAll(datas);
                }
                // With 3 programs getCount gives 2 pages, so one null is appended to make 4,
                // letting the second page's getItem read index 3.
                int pageCount = owner.adapter.getCount();
                //转换页面后如果item数小于所有的view，则添加空item
                if (owner.programs.size() < pageCount * 2) {
                    for (int i = owner.programs.size(); i < pageCount * 2; i++) {
                        owner.programs.add(null);
                    }
                }
                //如果item超过6个则抛弃超出的部分
                if (owner.programs.size() > 6) {
                    // Six equals the page_size loadData sends, so at most three pages remain.
                    for (int i = owner.programs.size() - 1; i >= 6; i--) {
                        owner.programs.remove(i);
                    }
                }
                // The adapter returns POSITION_NONE, so each page fragment is recreated with the
                // new models.
                owner.adapter.notifyDataSetChanged();
                owner.buildIndicators();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failed requests are ignored; the list and pages stay as they were.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers,
                          String responseString, Throwable throwable) {
    }
}
