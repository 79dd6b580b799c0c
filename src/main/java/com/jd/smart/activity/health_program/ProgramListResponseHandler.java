/*
 * Handles one page of the article list. It shows the loading indicator on start. On finish, it
 * hides the indicator and sets the activity's loading flag to true so load-more can fire again. On
 * an accepted reply, it parses "result" into ProgramModel objects, adds them to the activity's
 * list, advances page and refreshes the adapter.
 */
package com.jd.smart.activity.health_program;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.model.health_program.ProgramModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class ProgramListResponseHandler extends TextResponseHandler {

    final HealthProgramActivity activity;

    ProgramListResponseHandler(HealthProgramActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        activity.loading = true;
        JDBaseActivity.hideLoading(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            Gson gson = new Gson();
            try {
                JSONObject json = new JSONObject(responseString);
                String _result = json.getString("result");
                List<ProgramModel> programModels = gson.fromJson(_result, new ProgramListTypeToken(this).getType());
                if (programModels != null) {
                    // While the held list is empty, the parsed list replaces it outright. Later
                    // pages are appended, so 20 held plus 20 parsed gives 40.
                    if (activity.programs.size() == 0) {
                        activity.programs = programModels;
                    } else {
                        activity.programs.addAll(programModels);
                    }
                    // Any parsed non-null reply advances page, including an empty one, so page 2
                    // with zero items moves to 3.
                    activity.page++;
                    activity.adapter.setPrograms(activity.programs);
                    activity.adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
