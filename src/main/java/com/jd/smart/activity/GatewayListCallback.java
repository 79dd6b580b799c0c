package com.jd.smart.activity;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class GatewayListCallback extends TextResponseHandler {
    final ChooseGWActivity chooseGWActivity;

    GatewayListCallback(final ChooseGWActivity chooseGWActivity) {
        this.chooseGWActivity = chooseGWActivity;
    }
    
    @Override
    public void onFailure(final int n, final Header[] array, final String s, final Throwable t) {
        CustomerToast.makeText(this.chooseGWActivity, "", 0).show();
    }
    
    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(this.chooseGWActivity.activity);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onSuccess(final int n, final Header[] array, final String s) {
        JdLog.logAndPersist(this.chooseGWActivity.tag, s);
        if (ApiResponseHandler.isApiSuccess(this.chooseGWActivity, s)) {
            try {
                final String string = new JSONObject(s).getString("result");
                final String string2 = new JSONObject(string).getString("main_device");
                final String string3 = new JSONObject(string).getString("main_product");
                final Gson gson = new Gson();
                final List list = (List)gson.fromJson(string2, new GatewayListType(this).getType());
                final List list2 = (List)gson.fromJson(string3, new GatewayProductListType(this).getType());
                if (!this.chooseGWActivity.models.isEmpty()) {
                    this.chooseGWActivity.models.clear();
                }
                this.chooseGWActivity.models.addAll(list);
                this.chooseGWActivity.models.addAll(list2);
                this.chooseGWActivity.adapter.setList(this.chooseGWActivity.models);
                this.chooseGWActivity.adapter.notifyDataSetChanged();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
