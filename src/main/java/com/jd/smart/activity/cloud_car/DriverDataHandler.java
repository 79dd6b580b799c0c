package com.jd.smart.activity.cloud_car;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.model.car.DriverCustom;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class DriverDataHandler extends TextResponseHandler {
    final DriverActionActivity activity;

    DriverDataHandler(DriverActionActivity driverActionActivity) {
        activity=driverActionActivity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        activity.errorLayout.setVisibility(View.VISIBLE);
        activity.contentLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Log.v("responseString", responseString);
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            Gson gson = new Gson();
            Log.v("success", responseString);
            try {
                String jsonResult = new JSONObject(responseString).getString("result");
                JSONObject jsonObject = new JSONObject(jsonResult);
                String driverData = jsonObject.getString("driver_data");
                JSONObject jSData = new JSONObject(driverData);
                String str = jSData.getString("resp_data");
                Type type = new DriverStatisticsListType(this).getType();
                activity.dataStatisticsList = gson.fromJson(str,
                        type);
                activity.statisticsAdapter.setStatisticsList(activity.dataStatisticsList);
                activity.statisticsAdapter.notifyDataSetChanged();

                String driverAnalyze = jsonObject.getString("driver_analyze");
                JSONObject jDAnalyze = new JSONObject(driverAnalyze);
                String str2 = jDAnalyze.getString("resp_data");

                Type type2 = new DriverCustomListType(this).getType();
                activity.driverCustomList = gson.fromJson(str2, type2);
                activity.firstStatusText.setText(activity.driverCustomList.get(0).getStatus());
                activity.firstRankingText.setText(Html.fromHtml("<font color='#26da83'>"+activity.driverCustomList.get(0).getRanking()+""));
                if(activity.driverCustomList.get(0).getChange().startsWith("+")){
                    Drawable drawableUp = activity.getResources().getDrawable(R.drawable.up);
                    drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                    activity.firstChangeText.setCompoundDrawables( drawableUp,null,null,null);
                    activity.firstChangeText.append(Html.fromHtml("<font color='#26da83'>"+activity.driverCustomList.get(0).getChange().substring(1)+"</font>"));
                }else if(activity.driverCustomList.get(0).getChange().startsWith("-")){
                    Drawable drawableDown = activity.getResources().getDrawable(R.drawable.down);
                    drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                    activity.firstChangeText.setCompoundDrawables( drawableDown,null,null,null);
                    activity.firstChangeText.append(Html.fromHtml("<font color='#26da83'>"+activity.driverCustomList.get(0).getChange().substring(1)+"</font>"));
                }else{
                    Drawable drawableDown = activity.getResources().getDrawable(R.drawable.up);
                    drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                    activity.firstChangeText.setCompoundDrawables( drawableDown,null,null,null);
                    activity.firstChangeText.append(Html.fromHtml("<font color='#26da83'>"+activity.driverCustomList.get(0).getChange()+"</font>"));

                }
                activity.firstChangeText.append(Html.fromHtml("超过<font color='#26da83'>"+activity.driverCustomList.get(0).getExceed()+""));

                activity.secondStatusText.setText(activity.driverCustomList.get(1).getStatus());
                activity.secondRankingText.setText(Html.fromHtml("<font color='#26da83'>"+activity.driverCustomList.get(1).getRanking()+"</font>超过<font color='#26da83'>"+activity.driverCustomList.get(1).getExceed()+""));
                if(activity.driverCustomList.get(1).getChange().startsWith("+")){
                    activity.secondChangeText.setText(Html.fromHtml("<font color='#26da83'>"+activity.driverCustomList.get(1).getChange().substring(1)+"</font>"));
                    Drawable drawableUp = activity.getResources().getDrawable(R.drawable.up);
                    drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                    activity.secondChangeText.setCompoundDrawables(drawableUp,null,null,null);
                }else if(activity.driverCustomList.get(1).getChange().startsWith("-")){
                    activity.secondChangeText.setText(Html.fromHtml("<font color='#26da83'>"+activity.driverCustomList.get(1).getChange().substring(1)+"</font>"));
                    Drawable drawableDown = activity.getResources().getDrawable(R.drawable.down);
                    drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                    activity.secondChangeText.setCompoundDrawables(drawableDown,null,null,null);
                }else{
                    activity.secondChangeText.setText(Html.fromHtml("<font color='#26da83'>"+activity.driverCustomList.get(1).getChange()+"</font>"));
                    Drawable drawableUp = activity.getResources().getDrawable(R.drawable.up);
                    drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                    activity.secondChangeText.setCompoundDrawables(drawableUp, null, null, null);
                }


                activity.thirdStatusText.setText(activity.driverCustomList.get(2).getStatus());
                activity.thirdRankingText.setText(Html.fromHtml("<font color='#26da83'>"+activity.driverCustomList.get(2).getRanking()+"</font>超过<font color='#26da83'>"+activity.driverCustomList.get(2).getExceed()+""));
                if(activity.driverCustomList.get(2).getChange().startsWith("+")){
                    activity.thirdChangeText.setText(Html.fromHtml("<font color='#26da83'>"+activity.driverCustomList.get(2).getChange().substring(1)+"</font>"));
                    Drawable drawableUp = activity.getResources().getDrawable(R.drawable.up);
                    drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                    activity.thirdChangeText.setCompoundDrawables(drawableUp, null, null, null);
                }else if(activity.driverCustomList.get(2).getChange().startsWith("-")){
                    activity.thirdChangeText.setText(Html.fromHtml("<font color='#26da83'>"+activity.driverCustomList.get(2).getChange().substring(1)+"</font>"));
                    Drawable drawableDown = activity.getResources().getDrawable(R.drawable.down);
                    drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                    activity.thirdChangeText.setCompoundDrawables(drawableDown,null,null,null);
                }else{
                    activity.thirdChangeText.setText(Html.fromHtml("<font color='#26da83'>"+activity.driverCustomList.get(2).getChange()+"</font>"));
                    Drawable drawableUp = activity.getResources().getDrawable(R.drawable.up);
                    drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                    activity.thirdChangeText.setCompoundDrawables(drawableUp,null,null,null);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
