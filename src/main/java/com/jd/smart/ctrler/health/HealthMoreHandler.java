/*
 * Handles the program list response for HealthMoreCtrler. On a successful API result it replaces
 * the controller's programs list with the parsed ProgramModel entries, pads it with null slots,
 * trims it to six entries, then refreshes the adapter and rebuilds the indicators. Both onStart
 * and onFinish hide the loading view. onFailure does nothing, so a failed request leaves the
 * current list as it is.
 */
package com.jd.smart.ctrler.health;

import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.model.health_program.ProgramModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class HealthMoreHandler extends TextResponseHandler {

    final HealthMoreCtrler owner;

    HealthMoreHandler(final HealthMoreCtrler ctrler) {
        this.owner = ctrler;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            String responseString, Throwable throwable) {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        owner.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        owner.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
            String responseString) {
        boolean isSuc = ApiResponseHandler.handleApiResult(owner.context,
                responseString);
        // When handleApiResult reports failure the programs list and adapter are left untouched.
        if (isSuc) {
            Gson gson = new Gson();
            try {
                JSONObject jsObject = new JSONObject(responseString);
                String result = jsObject.getString("result");
                List<ProgramModel> programList = gson
                        .fromJson(result, new HealthMoreProgramListTypeToken(this).getType());
                // A null or empty parsed list keeps the previous programs instead of clearing
                // them.
                if (programList != null && !programList.isEmpty()) {
                    owner.programs.clear();
                    owner.programs.addAll(programList);
                }
                // pad with empty slots, then cap the list at six entries
                int pageSize = owner.adapter.getCount();
                // The number of nulls added is computed from the parsed list's size: with an
                // adapter count of 3 and 2 parsed programs, 6 - 2 = 4 nulls are appended, giving 6
                // entries.
                if (owner.programs.size() < pageSize * 2) {
                    for (int i = 0; i < pageSize * 2 - programList.size(); i++) {
                        owner.programs.add(null);
                    }
                }
                if (owner.programs.size() > 6) {
                    // Removing from the end down to index 6 keeps the lower indices from shifting;
                    // with 8 entries it removes index 7, then 6.
                    for (int i = owner.programs.size()-1; i >= 6; i--) {
                        owner.programs.remove(i);
                    }
                }
                // The adapter is notified only after both padding and trimming, so it sees the
                // final list.
                owner.adapter.notifyDataSetChanged();
                owner.buildIndicators();
            }  catch (JSONException e) {
                // Only JSONException is caught here; a missing result key ends up here and leaves
                // the list as it was.
                e.printStackTrace();
            }   
        }
    }
}
