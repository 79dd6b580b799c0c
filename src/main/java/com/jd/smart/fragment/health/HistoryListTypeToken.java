/*
 * Subclassing TypeToken captures ArrayList<BodyFatDataDetailInfo> as a runtime type, which
 * HistoryResponseHandler passes to Gson so the list elements are typed.
 */
package com.jd.smart.fragment.health;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.health.BodyFatDataDetailInfo;

import java.util.ArrayList;

class HistoryListTypeToken extends TypeToken<ArrayList<BodyFatDataDetailInfo>> {
    final HistoryResponseHandler handler;

    HistoryListTypeToken(HistoryResponseHandler historyresponsehandler)
    {
        handler = historyresponsehandler;
    }
}
