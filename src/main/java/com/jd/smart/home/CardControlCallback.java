/*
 * Handles the reply to a card control request. It shows the shared loading indicator while the
 * request runs and a toast on network failure. On success it parses the result's snapshot into a
 * list of Stream objects and gives it to the adapter for the card at the position captured when
 * the request was made. Replies the API helper rejects, and parse errors, leave the card
 * unchanged.
 */
package com.jd.smart.home;

import com.google.gson.Gson;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.home.Stream;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class CardControlCallback extends TextResponseHandler {

    final CardListAdapter adapter;
    /**
     * Fixed when the request is made. The reply updates this index even if the list has changed in
     * the meantime.
     */
    final int position;

    CardControlCallback(CardListAdapter a, int p) {
        adapter = a;
        position = p;
    }

    @Override
    public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
        adapter.showToast("网络错误，请检查您的网络");
    }

    @Override
    public void onFinish() {
        JDBaseFragment.hideLoading(adapter.context);
    }

    @Override
    public void onStart() {
        JDBaseFragment.showLoading(adapter.context);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("CardListAdapter", "controlCard: responseString = " + responseString);
        // The adapter is touched only when handleApiResult accepts the reply.
        if (ApiResponseHandler.handleApiResult(adapter.context, responseString)) {
            try {
                // optJSONObject yields null when there is no result object, and then nothing is
                // updated.
                JSONObject obj = new JSONObject(responseString).optJSONObject("result");
                if (obj != null) {
                    // getString throws if there is no snapshot, which lands in the catch below.
                    // Its value is taken as text and parsed a second time by Gson.
                    String snapshot = obj.getString("snapshot");
                    Gson gson = new Gson();
                    // The type token supplies the generic List of Stream type, which Gson cannot
                    // learn from a plain class literal.
                    List<Stream> streamList = gson.fromJson(snapshot, new StreamListTypeToken(this).getType());
                    adapter.updateStreams(position, streamList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
