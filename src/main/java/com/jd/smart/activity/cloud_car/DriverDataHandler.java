/*
 * Handles the driver data response for DriverActionActivity and shows the loading indicator while
 * the request runs. On failure it shows the prompt view in place of the list. On success, once
 * ApiResponseHandler.handleApiResult accepts the body, it parses result.driver_data.resp_data into
 * the activity's statistics for the adapter, then result.driver_analyze.resp_data into customList.
 * The first three DriverCustom entries fill three panels in a fixed order: index 0 the score
 * circle, 1 the safety panel and 2 the environment panel. Each panel shows status, ranking and
 * exceed text, plus a change value with an up or down arrow chosen by its leading sign.
 */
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
        // Only visibility changes here; statistics and customList keep whatever they held before.
        activity.promptView.setVisibility(View.VISIBLE);
        activity.listView.setVisibility(View.GONE);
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
            // A JSONException at any step ends the whole update, leaving only the views already
            // filled before that step.
            try {
                String jsonResult = new JSONObject(responseString).getString("result");
                JSONObject jsonObject = new JSONObject(jsonResult);
                String driverData = jsonObject.getString("driver_data");
                JSONObject jSData = new JSONObject(driverData);
                String str = jSData.getString("resp_data");
                Type type = new DriverStatisticsListType(this).getType();
                activity.statistics = gson.fromJson(str,
                        type);
                // The statistics reach the adapter before customList is checked, so the list
                // refreshes even when the panels below stay unchanged.
                activity.adapter.setStatisticsList(activity.statistics);
                activity.adapter.notifyDataSetChanged();

                String driverAnalyze = jsonObject.getString("driver_analyze");
                JSONObject jDAnalyze = new JSONObject(driverAnalyze);
                String respData = jDAnalyze.getString("resp_data");

                Type customListType = new DriverCustomListType(this).getType();
                activity.customList = gson.fromJson(respData, customListType);
                // With a null list or fewer than three entries, all three panels are left
                // untouched, because indexes 0 to 2 are read without further checks below.
                if (activity.customList == null || activity.customList.size() < 3) {
                    return;
                }
                activity.scoreView.setText(activity.customList.get(0).getStatus());
                activity.circleDesView.setText(Html.fromHtml("<font color='#26da83'>"+activity.customList.get(0).getRanking()+""));
                // Cleared first because everything below only appends to this view.
                activity.circleDesExtraView.setText("");
                // The leading sign picks the arrow. "+3" shows the up arrow with "3", and "-2"
                // shows the down arrow with "2". A value with no sign, such as "0", keeps its full
                // text with the up arrow.
                if(activity.customList.get(0).getChange().startsWith("+")){
                    Drawable drawableUp = activity.getResources().getDrawable(R.drawable.up);
                    // setCompoundDrawables draws nothing without bounds, so each drawable is first
                    // sized to its minimum width and height.
                    drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                    activity.circleDesExtraView.setCompoundDrawables( drawableUp,null,null,null);
                    activity.circleDesExtraView.append(Html.fromHtml("<font color='#26da83'>"+activity.customList.get(0).getChange().substring(1)+"</font>"));
                }else if(activity.customList.get(0).getChange().startsWith("-")){
                    Drawable drawableDown = activity.getResources().getDrawable(R.drawable.down);
                    drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                    activity.circleDesExtraView.setCompoundDrawables( drawableDown,null,null,null);
                    activity.circleDesExtraView.append(Html.fromHtml("<font color='#26da83'>"+activity.customList.get(0).getChange().substring(1)+"</font>"));
                }else{
                    Drawable drawableDown = activity.getResources().getDrawable(R.drawable.up);
                    drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                    activity.circleDesExtraView.setCompoundDrawables( drawableDown,null,null,null);
                    activity.circleDesExtraView.append(Html.fromHtml("<font color='#26da83'>"+activity.customList.get(0).getChange()+"</font>"));

                }
                // Appended after the change text, so the view reads the ranking line's change
                // value first and then the exceed value.
                activity.circleDesExtraView.append(Html.fromHtml("超过<font color='#26da83'>"+activity.customList.get(0).getExceed()+""));

                // Index 1 fills the safety panel with the same sign rule. safetyDropView holds
                // only the change value, so its text is set rather than appended.
                activity.safetyScoreView.setText(activity.customList.get(1).getStatus());
                activity.safetyScoreDesView.setText(Html.fromHtml("<font color='#26da83'>"+activity.customList.get(1).getRanking()+"</font>超过<font color='#26da83'>"+activity.customList.get(1).getExceed()+""));
                if(activity.customList.get(1).getChange().startsWith("+")){
                    activity.safetyDropView.setText(Html.fromHtml("<font color='#26da83'>"+activity.customList.get(1).getChange().substring(1)+"</font>"));
                    Drawable drawableUp = activity.getResources().getDrawable(R.drawable.up);
                    drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                    activity.safetyDropView.setCompoundDrawables(drawableUp,null,null,null);
                }else if(activity.customList.get(1).getChange().startsWith("-")){
                    activity.safetyDropView.setText(Html.fromHtml("<font color='#26da83'>"+activity.customList.get(1).getChange().substring(1)+"</font>"));
                    Drawable drawableDown = activity.getResources().getDrawable(R.drawable.down);
                    drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                    activity.safetyDropView.setCompoundDrawables(drawableDown,null,null,null);
                }else{
                    activity.safetyDropView.setText(Html.fromHtml("<font color='#26da83'>"+activity.customList.get(1).getChange()+"</font>"));
                    Drawable drawableUp = activity.getResources().getDrawable(R.drawable.up);
                    drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                    activity.safetyDropView.setCompoundDrawables(drawableUp, null, null, null);
                }


                // Index 2 fills the environment panel the same way index 1 fills the safety panel.
                activity.environmentScoreView.setText(activity.customList.get(2).getStatus());
                activity.environmentScoreDesView.setText(Html.fromHtml("<font color='#26da83'>"+activity.customList.get(2).getRanking()+"</font>超过<font color='#26da83'>"+activity.customList.get(2).getExceed()+""));
                if(activity.customList.get(2).getChange().startsWith("+")){
                    activity.environmentDropView.setText(Html.fromHtml("<font color='#26da83'>"+activity.customList.get(2).getChange().substring(1)+"</font>"));
                    Drawable drawableUp = activity.getResources().getDrawable(R.drawable.up);
                    drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                    activity.environmentDropView.setCompoundDrawables(drawableUp, null, null, null);
                }else if(activity.customList.get(2).getChange().startsWith("-")){
                    activity.environmentDropView.setText(Html.fromHtml("<font color='#26da83'>"+activity.customList.get(2).getChange().substring(1)+"</font>"));
                    Drawable drawableDown = activity.getResources().getDrawable(R.drawable.down);
                    drawableDown.setBounds(0, 0, drawableDown.getMinimumWidth(), drawableDown.getMinimumHeight());
                    activity.environmentDropView.setCompoundDrawables(drawableDown,null,null,null);
                }else{
                    activity.environmentDropView.setText(Html.fromHtml("<font color='#26da83'>"+activity.customList.get(2).getChange()+"</font>"));
                    Drawable drawableUp = activity.getResources().getDrawable(R.drawable.up);
                    drawableUp.setBounds(0, 0, drawableUp.getMinimumWidth(), drawableUp.getMinimumHeight());
                    activity.environmentDropView.setCompoundDrawables(drawableUp,null,null,null);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
