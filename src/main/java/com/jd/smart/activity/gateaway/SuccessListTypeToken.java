/*
 * Gson type token for an ArrayList of BamSuc, used by BatchAddResponseHandler to parse
 * success_list with its element type kept.
 */
package com.jd.smart.activity.gateaway;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.gateaway.BamSuc;

import java.util.ArrayList;

class SuccessListTypeToken extends
        TypeToken<ArrayList<BamSuc>> {
    final BatchAddResponseHandler owner;

    SuccessListTypeToken(BatchAddResponseHandler batchAddResponseHandler) {
        this.owner = batchAddResponseHandler;
    }
}
