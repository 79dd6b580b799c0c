/*
 * Captures ArrayList<BatchActiveModel> as a Gson type token and keeps a reference to the
 * BatchAddResponseHandler that creates it.
 */
package com.jd.smart.activity.gateaway;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.gateaway.BatchActiveModel;

import java.util.ArrayList;

class BatchActiveListToken extends TypeToken<ArrayList<BatchActiveModel>> {
    final BatchAddResponseHandler fragment;

    BatchActiveListToken(BatchAddResponseHandler responseHandler) {
        fragment = responseHandler;
    }
}
