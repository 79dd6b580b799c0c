/*
 * Gson type token for a List of Stream, used when CardControlCallback parses a snapshot. The
 * generic type comes from the superclass declaration, so the stored callback plays no part in
 * getType.
 */
package com.jd.smart.home;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.home.Stream;

import java.util.List;

class StreamListTypeToken extends TypeToken<List<Stream>> {
    final CardControlCallback outerCallback;

    StreamListTypeToken(CardControlCallback callback) {
        outerCallback = callback;
    }

}
