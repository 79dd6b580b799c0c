/*
 * Handles the response to the card-list request. When the API helper accepts the response, the
 * "result" field is parsed with Gson into a CardModel. The model is passed to saveSerializable
 * keyed by the endpoint address, handed to the fragment, and then the snapshot and scene
 * subscriptions start. onFinish calls refreshAll after either outcome, so the fragment redraws
 * even when the request fails.
 */
package com.jd.smart.home;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.home.CardModel;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class ListCardsHandler extends TextResponseHandler {
    final CardHomeView fragment;

    ListCardsHandler(CardHomeView fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }

    @Override
    public void onFinish() {
        super.onFinish();
        fragment.refreshAll();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist(fragment.tag, "getListCards: responseString = " + responseString);
        if (ApiResponseHandler.isApiSuccess(fragment.activity, responseString)) {
            // An exception at any step is caught and printed. A malformed result therefore skips
            // every step after the failing one in this block, but onFinish still refreshes.
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                // optString returns an empty string, not throwing, when "result" is absent.
                String result = jsonObject.optString("result");
                CardModel card = new Gson().fromJson(result, new CardModelTypeToken(this).getType());
                fragment.saveSerializable(card, "https://api.home-hub.example/c/service/listCards");
                fragment.onCardsLoaded(card);
                fragment.subscribeSnapshot();

                fragment.subscribeScenes();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
