/*
 * Handles the article detail reply. It shows the loading indicator on start and hides it on
 * finish. On success, once ApiResponseHandler accepts the body, it parses the "result" field into
 * a ProgramDetailModel and copies each non-null field into the detail activity's views. onFailure
 * does nothing.
 */
package com.jd.smart.activity.health_program;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.model.health_program.ProgramDetailModel;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ProgramDetailResponseHandler extends TextResponseHandler {

    final HealthProgramDetailActivity activity;

    ProgramDetailResponseHandler(HealthProgramDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // handleApiResult decides whether the body counts as a success. When it returns false,
        // nothing is parsed.
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // A missing "result" key throws JSONException, which is caught below and leaves
                // every view unchanged.
                String _result = jsonObject.getString("result");
                ProgramDetailModel detailModels = gson.fromJson(_result, new ProgramDetailTypeToken(this).getType());
                // Each field is applied on its own, so a null title still lets date, source and
                // content appear.
                if (detailModels != null) {
                    if(detailModels.getTitle() != null){
                        activity.titleView.setText(detailModels.getTitle());
                    }
                    if(detailModels.getArticle_date() != null){
                        activity.timeView.setText(detailModels.getArticle_date());
                    }
                    if(detailModels.getResource() != null){
                        // The source is shown after a fixed prefix label.
                        activity.sourceView.setText("来自："+ detailModels.getResource());
                    }
                    if(detailModels.getContent() != null){
                        // Content is HTML loaded as UTF-8 with a null base URL, so relative
                        // references resolve against about:blank.
                        activity.contentView.loadDataWithBaseURL(null, detailModels.getContent(), "text/html", "UTF-8", null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
